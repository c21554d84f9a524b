/*
 * Shows one of three text pages inside the imprint pager: the imprint, the policy with tracking
 * and beacon opt-in checkboxes, or the realization contact text with two link buttons. The page is
 * chosen by an id passed through newInstance. onCreate reads that id from the arguments, and
 * onCreateView inflates one layout that holds all three scroll views. onStart then fills every
 * page from global preferences and colors before updateView hides all but the selected one. The
 * policy checkboxes either write straight to preferences or start and release the beacon
 * controller that the application object holds.
 */
package net.caldetra.mea.view.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.CheckBox;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class ImprintDetailsFragment extends MeaFragment {
    private static final String TAG = "ImprintDetailsFragment";
    /**
     * Static, so the name set through setName is shared by every instance of this fragment.
     */
    private static String mName;
    private ScrollView mImprintScrollView;
    private ScrollView mPolicyScrollView;
    private ScrollView mRealizationScrollView;
    /**
     * Selects which scroll view updateView shows, compared against the Const.SHOW_* values.
     */
    private int mImprintId;
    private View mImprintLayout;
    /**
     * Kept in a field so the beacon checkbox listener can hand it to each PositioningFragment it
     * opens; it is only assigned when beacons are enabled.
     */
    private DialogInterface.OnDismissListener mOnDismissListenerBeacons;

    /**
     * The id goes into the arguments bundle rather than a field because the framework keeps
     * arguments when it recreates the fragment through the no-argument constructor.
     */
    public static ImprintDetailsFragment newInstance(int imprintID){
        ImprintDetailsFragment fragmentFirst = new ImprintDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("IMPRINT_ID", imprintID);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        // Without arguments, or without the key, mImprintId stays 0.
        if(getArguments() != null) {
            mImprintId = getArguments().getInt("IMPRINT_ID", 0); // 0 == imprint, 1 == policy, 2 == realization, 3 == libraries
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView");

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mImprintLayout = inflater.inflate(R.layout.imprint_details, container, false);

        mImprintLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mImprintLayout;
    }

    @Override
    public void onStart(){
        Log.d(TAG, "onStart");

        // All lookups and listeners are set up here, so they are redone each time the fragment
        // starts again; the view from onCreateView must already exist.
        mImprintScrollView = (ScrollView) mImprintLayout.findViewById(R.id.imprint_sv);
        mPolicyScrollView = (ScrollView) mImprintLayout.findViewById(R.id.policy_sv);
        mRealizationScrollView = (ScrollView) mImprintLayout.findViewById(R.id.realization_sv);

        TextView imprintText = (TextView) mImprintLayout.findViewById(R.id.imprintText);
        imprintText.setLinkTextColor(mColors.getCorporateLinkColor());
        imprintText.setText(Utils.prepareContent(mGlobalPreferences.getImprint()));
        imprintText.setTextColor(mColors.getFontColor());
        // Link taps go through LinkToWebView, which is given the activity's fragment manager, a
        // page label and the current convention string.
        imprintText.setMovementMethod(new LinkToWebView(getActivity().getSupportFragmentManager(), "Imprint", "convention id: " + String.valueOf(mGlobalPreferences.getCurrentConventionString())));

        TextView policyText = (TextView) mImprintLayout.findViewById(R.id.policyText);
        policyText.setLinkTextColor(mColors.getCorporateLinkColor());
        policyText.setText(Utils.prepareContent(mGlobalPreferences.getPolicy()));
        policyText.setTextColor(mColors.getFontColor());
        policyText.setMovementMethod(new LinkToWebView(getActivity().getSupportFragmentManager(), "Policy", "convention id: " + String.valueOf(mGlobalPreferences.getCurrentConventionString())));

        MeaRegularTextView headlineTracking = (MeaRegularTextView)  mPolicyScrollView.findViewById(R.id.headlineTracking);
        headlineTracking.setText(L.get("generalui//label//lbl_tracking"));

        final CheckBox trackingCheckbox = (CheckBox) mPolicyScrollView.findViewById(R.id.trackingCheckbox);

        // Border style is kept paired with the check state, 1 with checked and 3 with unchecked;
        // the beacon checkbox uses the same pairing.
        if(mGlobalPreferences.getUserEnabledTracking()) {
            trackingCheckbox.setBorders(1);
            trackingCheckbox.setChecked(true);
        } else {
            trackingCheckbox.setBorders(3);
            trackingCheckbox.setChecked(false);
        }

        trackingCheckbox.setLabel(L.get("generalui//label//lbl_send_data"));
        trackingCheckbox.findViewById(R.id.topBorder).setVisibility(View.GONE);
        trackingCheckbox.findViewById(R.id.bottomBorder).setVisibility(View.GONE);

        // Registered only after the stored state has been applied above, so restoring it does not
        // write back to preferences and only later toggles reach setUserEnabledTracking.
        trackingCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mGlobalPreferences.setUserEnabledTracking(isChecked);
            }
        });

        final CheckBox beaconCheckbox = (CheckBox) mPolicyScrollView.findViewById(R.id.beaconCheckbox);
        MeaRegularTextView headlineBeacon = (MeaRegularTextView) mPolicyScrollView.findViewById(R.id.headlineBeacon);

        // With beacons disabled in preferences, the headline and checkbox are hidden and no beacon
        // listener is set.
        if(mGlobalPreferences.isBeaconEnabled()) {

            headlineBeacon.setText(L.get("generalui//label//lbl_ibeacon_tracking"));
            headlineBeacon.setVisibility(View.VISIBLE);

            // Runs when the PositioningFragment opened by checking the box is dismissed. After
            // 1500 ms, on the thread that created the Handler, it reads the beacon controller
            // state again and makes the checkbox match it, so the box shows whether the controller
            // ended up initialized rather than what the user tapped.
            mOnDismissListenerBeacons = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            boolean isControllerActive = ((Main)Controller.getInstance().getCurrentApplication()).isBeaconControllerInit();

                            if (isControllerActive) {
                                beaconCheckbox.setBorders(1);
                                beaconCheckbox.setChecked(true);
                            } else {
                                beaconCheckbox.setBorders(3);
                                beaconCheckbox.setChecked(false);
                            }
                            beaconCheckbox.findViewById(R.id.topBorder).setVisibility(View.GONE);
                            beaconCheckbox.findViewById(R.id.bottomBorder).setVisibility(View.GONE);
                        }
                    }, 1500);
                }
            };

            // The initial state comes from whether the application's beacon controller is
            // initialized, not from a stored preference.
            boolean isControllerActive = ((Main) Controller.getInstance().getCurrentApplication()).isBeaconControllerInit();

            if (isControllerActive) {
                beaconCheckbox.setBorders(1);
                beaconCheckbox.setChecked(true);
            } else {
                beaconCheckbox.setBorders(3);
                beaconCheckbox.setChecked(false);
            }
            beaconCheckbox.setLabel(L.get("generalui//label//lbl_ibeacon_checkbox"));
            beaconCheckbox.setVisibility(View.VISIBLE);
            beaconCheckbox.findViewById(R.id.topBorder).setVisibility(View.GONE);
            beaconCheckbox.findViewById(R.id.bottomBorder).setVisibility(View.GONE);

            // Checking opens PositioningFragment with the dismiss listener above, while unchecking
            // releases the controller at once.
            beaconCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {

                        mViewController.addFragment(new PositioningFragment(mOnDismissListenerBeacons), false, false, false);
                    } else {
                        ((Main)Controller.getInstance().getCurrentApplication()).releaseBeaconController();
                    }
                }
            });

        } else {
            beaconCheckbox.setVisibility(View.GONE);
            headlineBeacon.setVisibility(View.GONE);
        }



        // The contact text is joined to the app version with two HTML line breaks, and the result
        // is rendered with Html.fromHtml.
        String realizationContent = L.get("features//imprint//realization//label//lbl_contact_text") + "<br><br>" + mController.getAppVersion();

        TextView realizationText = (TextView) mImprintLayout.findViewById(R.id.contactTextView);
        realizationText.setLinkTextColor(mColors.getCorporateLinkColor());
        realizationText.setText(Html.fromHtml(realizationContent));
        realizationText.setTextColor(mColors.getFontColor());
        realizationText.setMovementMethod(new LinkToWebView(getActivity().getSupportFragmentManager(), "Realization", "convention id: " + String.valueOf(mGlobalPreferences.getCurrentConventionString())));

        MeaRegularTextView caldetraButton = (MeaRegularTextView) mImprintLayout.findViewById(R.id.caldetraButton);
        // SRC_ATOP tints the button's existing background drawable with the corporate color but
        // keeps the drawable's shape.
        caldetraButton.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        caldetraButton.setTextColor(mColors.getCorporateContrastColor());
        caldetraButton.disableColorChange();
        caldetraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the URL to whatever app handles ACTION_VIEW, started from the hosting
                // activity.
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example")));
            }
        });

        MeaRegularTextView meaButton = (MeaRegularTextView) mImprintLayout.findViewById(R.id.meaButton);
        meaButton.setTextColor(mColors.getCorporateContrastColor());
        meaButton.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        meaButton.disableColorChange();
        meaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://product.example/")));
            }
        });

        // Must run after the three scroll view fields above are assigned, because updateView
        // dereferences all of them.
        updateView();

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

    /**
     * Hides all three pages first, then shows the one whose constant equals mImprintId; an id that
     * matches none of the three, such as SHOW_LIBRARIES, leaves all three hidden.
     */
    private void updateView() {
        Log.d(TAG, "updateView");

        mImprintScrollView.setVisibility(View.GONE);
        mPolicyScrollView.setVisibility(View.GONE);
        mRealizationScrollView.setVisibility(View.GONE);

        if(mImprintId == Const.SHOW_IMPRINT)
            mImprintScrollView.setVisibility(View.VISIBLE);
        else if (mImprintId == Const.SHOW_POLICY)
            mPolicyScrollView.setVisibility(View.VISIBLE);
        else if (mImprintId == Const.SHOW_REALIZATION)
            mRealizationScrollView.setVisibility(View.VISIBLE);

    }

}
