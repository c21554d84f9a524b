/*
 * Shows a form where the user types a question about one event and sends it. The event is loaded
 * by id from the DAO session, either in the id constructor or, after recreation, in onCreate from
 * the id that onSaveInstanceState stored under "eventId". onCreateView inflates the layout and
 * reads the counter label. onStart then wires the hint, the remaining-characters counter and the
 * send button only when an event is loaded, and otherwise calls errorHandling. Sending passes the
 * text and event id to the network controller, hides the keyboard and goes back.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaCondensedLightEditText;

public class AskQuestionFragment extends MeaFragment{

    private static final String TAG = "AskQuestionFragment";

    /**
     * Static, so a name set through setName is shared by every instance of this fragment.
     */
    private static String mName;

    private View mAskQuestionLayout;
    private MeaCondensedLightEditText mQuestionEditText;
    private Event mEvent;
    private String mCharsLeftText;

    /**
     * Drives only the counter label, which goes negative past the limit: 305 typed characters show
     * -5.
     */
    private final int MAX_INPUT_CHARS = 300;

    public AskQuestionFragment() {
    }

    /**
     * A null result from load leaves mEvent null, which sends onStart into errorHandling.
     */
    public AskQuestionFragment(long eventId) {
        this.mEvent = mDaoSession.getEventDao().load(eventId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android recreates fragments through the no-argument constructor, so the event must be
        // reloaded here from the saved id.
        if (savedInstanceState != null) {
            this.mEvent = mDaoSession.getEventDao().load(savedInstanceState.getLong("eventId"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mEvent != null) {
            outState.putLong("eventId", mEvent.getId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // Read once and reused by the text watcher on every edit.
        mCharsLeftText = L.get("features//events//eventquestions//label//lbl_characters_remaining");
        mAskQuestionLayout = inflater.inflate(R.layout.ask_a_question, container,false);
        mAskQuestionLayout.setBackgroundColor(mColors.getBackgroundColor());

        // Resizing keeps the field and send button visible above the soft keyboard.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        return mAskQuestionLayout;
    }

    @Override
    public void onStart() {
        if (mEvent != null) {
            mPiwikTracker.trackScreenView("ask-a-question/" + mEvent.getId(), mEvent.getName(), mActivity.getApplicationContext());

            setTitle(L.get("features//events//eventquestions//navigation//nav_item_title"));
            enableBackButton();

            final TextView numberOfCharactersTv = (TextView) mAskQuestionLayout.findViewById(R.id.questionCharactersTextView);
            // Starts at the full count, such as 300 followed by the label.
            numberOfCharactersTv.setText(MAX_INPUT_CHARS + " " + mCharsLeftText);
            numberOfCharactersTv.setTextColor(mColors.getLighterFontColor());

            mQuestionEditText = (MeaCondensedLightEditText) mAskQuestionLayout.findViewById(R.id.questionEditText);
            mQuestionEditText.setHint(L.get("features//events//eventquestions//label//lbl_question_placeholder"));

            mQuestionEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Recomputed after each edit: 120 characters give 180.
                    numberOfCharactersTv.setText(MAX_INPUT_CHARS - s.length() + " " + mCharsLeftText);
                }
            });

            MeaButton saveButton = (MeaButton) mAskQuestionLayout.findViewById(R.id.saveQuestionButton);
            saveButton.setText(L.get("generalui//button//btn_send"));
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The event id is narrowed to int for the request.
                    mNetworkController.handleRequest(EEventType.postQuestion, "", mQuestionEditText.getText().toString(), (int) mEvent.getId());
                    Utils.hideKeyboard(v, mActivity);

                    // Leaves the screen right after handing the request to the controller.
                    handleBackButton();
                }
            });
        } else {
            errorHandling();
        }

        // Called after the views are wired.
        super.onStart();
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
}
