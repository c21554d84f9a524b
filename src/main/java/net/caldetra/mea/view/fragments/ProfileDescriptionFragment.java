/*
 * Lets the user edit the profile description as HTML in a rich text editor with a formatting
 * toolbar. On start the editor shows the caching helper's description if it holds one, else the
 * profile's stored text. On pause the editor's HTML is written back to the cache, so a later start
 * shows the edited draft. Each toolbar button's active state is shown by its text color, which the
 * click and text-change listeners read and set. The back key pops the parent fragment's child back
 * stack.
 */
package net.caldetra.mea.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import jp.wasabeef.richeditor.RichEditor;

import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.profile.CachingHelper;
import net.caldetra.mea.view.customViews.MeaMenuIconTextView;

public class ProfileDescriptionFragment extends MeaFragment implements BackButtonListener {

    private final String TAG = ProfileDescriptionFragment.class.getSimpleName();
    private View mLayout;
    private RichEditor mEditor;
    private CachingHelper mCachingHelper;
    private ProfileControllerFragment.ProfileControllerCallbacks mCallbacks;
    private Profile mCurrentProfile;

    /**
     * The three collaborators arrive only through this constructor: mCachingHelper and
     * mCurrentProfile are read in onStart and mCallbacks in onPause, none of them checked for
     * null.
     */
    public ProfileDescriptionFragment(CachingHelper mProfilCache, ProfileControllerFragment.ProfileControllerCallbacks iprofileControllerCall, Profile iProfile) {
        mCachingHelper = mProfilCache;
        mCallbacks = iprofileControllerCall;
        mCurrentProfile = iProfile;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.profile_description_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        // Registers for back presses here, and onDestroy removes the registration, so the two
        // calls must stay paired.
        mActivity.setBackButtonListener(this);
        return mLayout;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        mPiwikTracker.trackScreenView("qr-code", null, mActivity.getApplicationContext());
        // The editor is looked up in onStart rather than onCreateView, so mEditor stays null until
        // the first start; buildControlls and onPause both depend on it being set.
        mEditor = (RichEditor) mLayout.findViewById(R.id.richDescription);
        // Any non-null cached description, such as one saved by an earlier onPause, takes
        // precedence over the profile's stored text.
        if (mCachingHelper.getDescription() == null) {
            Log.e(TAG, "Get info from profile: " + mCurrentProfile.getMemberDesc());
            mEditor.setHtml(mCurrentProfile.getMemberDesc());
        } else {
            Log.e(TAG, "Get info from caching: " + mCachingHelper.getDescription());
            mEditor.setHtml(mCachingHelper.getDescription());
        }
        // Focus matters because every formatting listener below acts only while mEditor has focus.
        mEditor.focusEditor();

        // Must run after setHtml, since the initial button states are inferred from the HTML just
        // loaded.
        buildControlls();

        // Show soft keyboard
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Wires the toolbar: first guesses the active styles from how the current HTML ends, then
     * attaches listeners that call the editor and recolor the buttons.
     */
    private void buildControlls() {
        final MeaMenuIconTextView boldButton = (MeaMenuIconTextView) mLayout.findViewById(R.id.action_bold);
        final MeaMenuIconTextView underlineButton = (MeaMenuIconTextView) mLayout.findViewById(R.id.action_underline);
        final MeaMenuIconTextView italicButton = (MeaMenuIconTextView) mLayout.findViewById(R.id.action_italic);
        final MeaMenuIconTextView olList = (MeaMenuIconTextView) mLayout.findViewById(R.id.action_insert_numbers);
        final MeaMenuIconTextView ulList = (MeaMenuIconTextView) mLayout.findViewById(R.id.action_insert_bullets);

        // Search current stylings and apply
        if (mEditor.getHtml().endsWith("</b></div>") || mEditor.getHtml().endsWith("</b>")) {
            changeButtonState(boldButton, true);
        }
        if (mEditor.getHtml().endsWith("</u></div>") || mEditor.getHtml().endsWith("</u>")) {
            changeButtonState(underlineButton, true);
        }
        if (mEditor.getHtml().endsWith("</i></div>") || mEditor.getHtml().endsWith("</i>")) {
            changeButtonState(italicButton, true);
        }
        // Nested closings need their own checks: text ending in "</i></b>" passes the bold check
        // above but not the italic one, because "</i>" is not last, so italic is lit here.
        if (mEditor.getHtml().endsWith("</i></b>") || mEditor.getHtml().endsWith("</b></i>")) {
            changeButtonState(italicButton, true);
            changeButtonState(boldButton, true);
        }
        if (mEditor.getHtml().endsWith("</u></b>") || mEditor.getHtml().endsWith("</b></u>")) {
            changeButtonState(underlineButton, true);
            changeButtonState(boldButton, true);
        }
        if (mEditor.getHtml().endsWith("</i></u>") || mEditor.getHtml().endsWith("</u></i>")) {
            changeButtonState(underlineButton, true);
            changeButtonState(italicButton, true);
        }
        // The bare "</ul>" alternative already matches any HTML ending in that tag; the styled
        // variants add endings such as "</ul></b>".
        if (mEditor.getHtml().endsWith("</b></ul>") || mEditor.getHtml().endsWith("</ul></b>") ||
                mEditor.getHtml().endsWith("</u></ul>") || mEditor.getHtml().endsWith("</ul></u>") ||
                mEditor.getHtml().endsWith("</i></ul>") || mEditor.getHtml().endsWith("</ul></i>") ||
                mEditor.getHtml().endsWith("</ul>")) {
            changeButtonState(ulList, true);
        }
        if (mEditor.getHtml().endsWith("</b></ol>") || mEditor.getHtml().endsWith("</ol></b>") ||
                mEditor.getHtml().endsWith("</u></ol>") || mEditor.getHtml().endsWith("</ol></u>") ||
                mEditor.getHtml().endsWith("</i></ol>") || mEditor.getHtml().endsWith("</ol></i>") ||
                mEditor.getHtml().endsWith("</ol>")) {
            changeButtonState(olList, true);
        }

        mLayout.findViewById(R.id.action_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.undo();
            }
        });

        mLayout.findViewById(R.id.action_redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.redo();
            }
        });

        boldButton.setOnClickListener(new View.OnClickListener() {
            // isActive is read once, when the listener is built after the tail checks above, and
            // is afterwards only flipped by this listener; the same holds for the italic and
            // underline listeners.
            boolean isActive = isButtonActive(boldButton);

            @Override
            public void onClick(View v) {
                // A click while the editor lacks focus changes neither the style nor the button
                // color.
                if (mEditor.hasFocus()) {
                    mEditor.setBold();
                    TextView textView = (TextView) v;
                    if (!isActive) {
                        textView.setTextColor(mColors.getCorporateLinkColor());
                    } else {
                        textView.setTextColor(mColors.getLighterFontColor());
                    }
                    isActive = !isActive;
                }
            }
        });

        italicButton.setOnClickListener(new View.OnClickListener() {
            boolean isActive = isButtonActive(italicButton);

            @Override
            public void onClick(View v) {
                if (mEditor.hasFocus()) {
                    mEditor.setItalic();
                    TextView textView = (TextView) v;
                    if (!isActive) {
                        textView.setTextColor(mColors.getCorporateLinkColor());
                    } else {
                        textView.setTextColor(mColors.getLighterFontColor());
                    }
                    isActive = !isActive;
                }
            }
        });

        underlineButton.setOnClickListener(new View.OnClickListener() {
            boolean isActive = isButtonActive(underlineButton);

            @Override
            public void onClick(View v) {
                if (mEditor.hasFocus()) {
                    mEditor.setUnderline();
                    TextView textView = (TextView) v;
                    if (!isActive) {
                        textView.setTextColor(mColors.getCorporateLinkColor());
                    } else {
                        textView.setTextColor(mColors.getLighterFontColor());
                    }
                    isActive = !isActive;
                }
            }
        });

        ulList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditor.hasFocus()) {
                    // Unlike the style buttons, the list buttons re-read their state from the text
                    // color on every click, so resets made by the text-change listener are picked
                    // up.
                    boolean isActive = isButtonActive(ulList);
                    if (mEditor.hasFocus()) {
                        mEditor.setBullets();
                        changeButtonState(ulList, (isActive) ? false : true);
                    }
                }
            }
        });

        olList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEditor.hasFocus()) {
                    boolean isActive = isButtonActive(olList);
                    if (mEditor.hasFocus()) {
                        mEditor.setNumbers();
                        changeButtonState(olList, (isActive) ? false : true);
                    }

                }
            }
        });

        // Each split counts occurrences of a closing list tag followed by an empty line: parts
        // equal occurrences plus one, unless the text ends with the delimiter, because
        // String.split drops trailing empty strings. For "x</ol><div><br>y" there are 2 parts, an
        // even count, so the numbered-list button is reset; with no match there is 1 part, and
        // with two matches there are 3 parts, so nothing changes.
        mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                String[] olArray = text.split("</ol><div><br>");
                if (olArray.length % 2 == 0) {
                    changeButtonState(olList, false);
                }
                String[] ulArray = text.split("</ul><div><br>");
                if (ulArray.length % 2 == 0) {
                    changeButtonState(ulList, false);
                }
            }
        });

    }

    /**
     * Active is shown by the corporate link color and inactive by the lighter font color; the list
     * buttons keep no other state than this color.
     */
    private void changeButtonState(View v, boolean isActive) {
        TextView textView = (TextView) v;
        if (isActive) {
            textView.setTextColor(mColors.getCorporateLinkColor());
        } else {
            textView.setTextColor(mColors.getLighterFontColor());
        }
    }

    /**
     * A button reads as active only if its current text color equals the corporate link color
     * exactly.
     */
    private boolean isButtonActive(View v) {
        TextView textView = (TextView) v;
        return (textView.getCurrentTextColor() == mColors.getCorporateLinkColor());
    }

    @Override
    public void onPause() {
        // Saves the HTML first, so the next onStart reloads this draft from the cache instead of
        // the profile.
        mCachingHelper.setDescription(mEditor.getHtml());
        mCallbacks.changeFinishButton(true, true);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        mActivity.removeBackButtonListener(this);
        super.onDestroy();
    }


    @Override
    public String getName() {
        // No name is kept: setName ignores its argument, and this always returns null.
        return null;
    }

    @Override
    public void setName(String mName) {

    }

    @Override
    public void backButtonPressed() {
        // Assumes this fragment sits on a parent fragment's child back stack; popping it returns
        // to the previous child fragment.
        FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
        fragmentManager.popBackStack();
    }
}
