/*
 * Shows the profile setup and editing flow as a dialog: one nested child fragment at a time sits
 * in a container, under a shared title bar with a close/back button and a finish button. Nested
 * fragments drive this host through the ProfileControllerCallbacks object built in initCallbacks,
 * which sets the loading overlay, the error or warning banner, the title, the buttons and the
 * nested fragment, and posts a profile. Posting sends a SetupRequest whose outcome arrives on
 * myHandler as code 1 (success), 2 (failure) or 3 (error text); outcomes under one second are
 * delayed through AsyncTimer before reqSuccess or reqError runs. The static deeplinkTarget and
 * profileAction carry deeplink state between instances and are reset on dismiss; a pw-expired
 * deeplink makes closing log the user out and makes success stop all network tasks.
 */
package net.caldetra.mea.view.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.EEventType;
import net.caldetra.mea.constants.EProfileViewType;
import net.caldetra.mea.controll.NetworkController;
import net.caldetra.mea.controll.PushController;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.ConventionQueries;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.interfaces.NetworkControllerListener;
import net.caldetra.mea.model.entity.login.Profile;
import net.caldetra.mea.network.request.SetupRequest;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.EnterConventionHelper;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.profile.CachingHelper;
import net.caldetra.mea.view.customViews.MeaRegularTextView;

public class ProfileControllerFragment extends MeaFragment implements NetworkControllerListener {

    private static final String TAG = ProfileControllerFragment.class.getSimpleName();
    /**
     * Receives SetupRequest outcomes on the UI thread. It is created in onCreate, so
     * sendSetupRequest only works after onCreate has run.
     */
    private Handler myHandler = null;
    private ProfileControllerCallbacks mProfileControllerCallbacks;
    /**
     * Full-screen loading overlay added to the dialog content. Hiding it sets it GONE and drops
     * the reference, so the next show inflates a new view; reqSuccess and reqError treat a
     * non-null value as "overlay still showing".
     */
    private View mLoadingIndicator = null;
    /**
     * Remembers whether the finish button was last made active, so the back button can restore the
     * same state after popping a nested screen.
     */
    private boolean mFinishActive = false;
    /**
     * Set by nested fragments; while true, the close button asks for confirmation before
     * dismissing.
     */
    private boolean mChangedWithoutSave = false;
    /**
     * Subtracted from the current time in myHandler to get how long the setup request took.
     */
    private long mSetupReqStartTime = 0;
    private MeaRegularTextView mErrorText;
    /**
     * True only while the banner shows a warning; getError uses it to report the kind of message.
     */
    private boolean isWarning;
    /**
     * Handed over by the nested profile fragment; the active finish button calls its finish().
     */
    private ProfileFragment.ProfileCallbacks mProfileSetupCallbacks;
    private Profile mUserProfile;
    private View mProfileLayout;
    /**
     * True while a nested tag view is on top. onResume then leaves the child back stack alone, and
     * reqSuccess pops back instead of dismissing the dialog.
     */
    private boolean mIsTagView = false;
    private FragmentManager childFragmentManager;
    private ModalListener mModalListener;
    private Dialog mDialog;
    /**
     * Chooses which nested fragment onStart opens, the finish button text and whether closing logs
     * out. It is written to and read back from the saved instance state.
     */
    private EProfileViewType sCurrentView;
    private DialogInterface.OnDismissListener mOnDismissListener;
    /**
     * Static, so a deeplink parsed by one instance is handed to the next nested fragment opened by
     * changeNestedFragment; cleared there and on dismiss.
     */
    private static String deeplinkTarget;
    /**
     * Static and shared by all instances; reset to none on dismiss.
     */
    private static ProfileActions profileAction = ProfileActions.none;
    /**
     * When non-null in the global view, the status bar is colored black, the array goes to
     * ProfileFragment, and a successful setup also requests the convention list.
     */
    private String[] mTokenBasedRegistration;

    /**
     * No-argument constructor for the framework when it re-creates the fragment; the view type is
     * then restored in onActivityCreated.
     */
    public ProfileControllerFragment(){ }

    public ProfileControllerFragment(EProfileViewType controllerType){
        sCurrentView = controllerType;
    }

    public ProfileControllerFragment(EProfileViewType controllerType, DialogInterface.OnDismissListener listener){
        sCurrentView = controllerType;
        mOnDismissListener = listener;
    }

    /**
     * tokenEmail is kept as mTokenBasedRegistration and only takes effect for the global view.
     */
    public ProfileControllerFragment(EProfileViewType controllerType, String[] tokenEmail){
        sCurrentView = controllerType;
        mTokenBasedRegistration = tokenEmail;
    }

    public void setModalListener(ModalListener listener){
        mModalListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        childFragmentManager  = getChildFragmentManager();
        ViewController.getInstance().registerModalNestedFragmentChangedListener(childFragmentManager);
        // The pending push queue stays paused while the dialog exists; onDestroyView resumes it.
        PushController.pausePendingQueue();
        PushController.pausePendingQueue();
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Codes come from the SetupRequest: 1 success, 2 failure, 3 an error message in
                // msg.obj; any other code is ignored.
                switch (msg.what) {
                    case 1:
                        long endOfRequest_Success = System.currentTimeMillis();
                        long timeOfReq_Success = endOfRequest_Success - mSetupReqStartTime;
                        // Example: a request that took 300 ms makes AsyncTimer wait 1000 - 300 =
                        // 700 ms before reqSuccess, so the loading overlay stays up about a second
                        // in total.
                        if (timeOfReq_Success < 1000) { // at least one sec till request should end
                            new AsyncTimer().execute(timeOfReq_Success, eSetupResponseHelper.success);
                        } else {
                            reqSuccess();
                        }
                        break;
                    case 2:
                        long endOfRequest_Fail = System.currentTimeMillis();
                        long timeOfReq_Fail = endOfRequest_Fail - mSetupReqStartTime;
                        if (timeOfReq_Fail < 1000) { // at least one sec till request should end
                            new AsyncTimer().execute(timeOfReq_Fail, eSetupResponseHelper.failTimeout);
                        } else {
                            reqError();
                        }
                        break;
                    // Code 3 hides the overlay without dismissing. It shows msg.obj as the error,
                    // or the password info text when obj is null. It needs initCallbacks to have
                    // run, because it calls mProfileControllerCallbacks.
                    case 3:
                        if (mLoadingIndicator != null) {
                            mLoadingIndicator.setVisibility(View.GONE);
                            mLoadingIndicator = null;
                        }
                        if (msg.obj != null) {
                            mProfileControllerCallbacks.error((String) msg.obj);
                        } else {
                            mProfileControllerCallbacks.error(L.get("features//userprofile//label//lbl_password_info"));
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mProfileLayout = inflater.inflate(R.layout.profile_controller_layout, container, false);
        // The fragment sets its own status bar colors and keeps the menu disabled, so it turns off
        // the parent's control of both until onDismiss turns it back on.
        mProfileLayout.setBackgroundColor(mColors.getBackgroundColor());
        allowColoringStatusBarByParent = false;
        allowEnableMenu = false;
        if(mTokenBasedRegistration != null) {
            super.coloringStatusBar(Color.BLACK, mColors.getCorporateColorLight(), Color.BLACK);
        } else {
            super.coloringStatusBar(mColors.getCorporateColorLight(), mColors.getCorporateColorLight(), mColors.getCorporateColorLight());
        }
        return mProfileLayout;
    }


    @Override
    public void onStart(){
        Log.d(TAG, "onStart");
        Log.d(TAG, String.valueOf(this));
        super.onStart();

        // Needed so onNetworkTaskFinished sees getConvention results; removed again in
        // onDestroyView.
        mNetworkController.addNetworkListener(this);

        mDialog = getDialog();

        // && binds tighter than ||, so the convention view always initializes. Other views
        // initialize only when no nested fragment with one of these tags exists yet, so a restart
        // does not stack a second copy on the one already shown.
        if (sCurrentView != EProfileViewType.convention && getChildFragmentManager().findFragmentByTag("global") == null && getChildFragmentManager().findFragmentByTag("profile_convention") == null &&
                getChildFragmentManager().findFragmentByTag("profile_global") == null || sCurrentView == EProfileViewType.convention){


            initTitleBar();
            initCallbacks();
            // The hardware back key dismisses at once, without the unsaved-changes prompt that the
            // close button shows.
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // The back key closes the dialog
                    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            Fragment target = null;
            String title = "";
            // The title doubles as the fragment tag checked above. The convention view starts with
            // an active finish button; the profile views start with it shown but inactive until
            // their fragment changes it.
            switch (sCurrentView){
                case global:
                    title = "global";
                    if(mTokenBasedRegistration != null) {
                        target = new ProfileFragment(sCurrentView, mProfileControllerCallbacks, mDialog, mTokenBasedRegistration);
                    } else {
                        target = new ProfileFragment(sCurrentView, mProfileControllerCallbacks, mDialog);
                    }
                    initFinishButton(true, false);
                    break;
                case profile_global:
                    title = "profile_global";
                    target = new ProfileFragment(sCurrentView, mProfileControllerCallbacks, mDialog);
                    initFinishButton(true, false);
                    break;
                case convention:
                    title = "convention";
                    target = new SetupConventionFragment(mProfileControllerCallbacks);
                    initFinishButton(true, true);
                    break;
                case profile_convention:
                    title = "profile_convention";
                    target = new ProfileFragment(sCurrentView, mProfileControllerCallbacks, mDialog);
                    initFinishButton(true, false);
                    break;
            }

            initCloseOrBackButton(true);
            // Opened without animation, so the fragment gets its tag and is not put on the back
            // stack.
            changeNestedFragment(target, title, false);
        }
    }

    private void initTitleBar() {
        Log.d(TAG, "initTitleBar");
        View titleBar = mProfileLayout.findViewById(R.id.titlebar);
        titleBar.setBackgroundColor(mColors.getCorporateBackgroundColor());
        ((TextView)titleBar.findViewById(R.id.titleTextView)).setTextColor(mColors.getCorporateContrastColor());

        titleBar.invalidate();

        // The banner serves both errors and warnings; it starts empty and hidden.
        mErrorText = (MeaRegularTextView) mProfileLayout.findViewById(R.id.errorText);
        mErrorText.setBackgroundColor(mActivity.getResources().getColor(R.color.failColor));
        mErrorText.setTextColor(mActivity.getResources().getColor(R.color.white));
        mErrorText.setText("");
        mErrorText.setVisibility(View.GONE);


        setTitle(L.get("features//userprofile//navigation//profile//nav_item_title"));


        // The profile dialog manages its own navigation, so the host menu and back buttons are
        // disabled while it is shown.
        disableMenuButton();
        disableBackButton();
    }

    /**
     * Must run before any nested fragment is created, since each one receives
     * mProfileControllerCallbacks. The handler's code 3 and reqError also call it.
     */
    private void initCallbacks() {
        Log.d(TAG, "initCallbacks");
        mProfileControllerCallbacks = new ProfileControllerCallbacks() {
            @Override
            public void setProfileAction(ProfileActions profileActions) {
                profileAction = profileActions;
            }

            @Override
            public void setFullLoadingIndicator(boolean activate) {
                // Shows the same overlay as postProfile but sends no request; passing false hides
                // it and drops the reference.
                if(activate) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    if (mLoadingIndicator == null){
                        mLoadingIndicator = mActivity.getLayoutInflater().inflate(R.layout.loading_indicator, null, false);
                    }

                    // in case the view is somewhere else in the hierarchy, its parent should be de-
                    // referenced
                    if(mLoadingIndicator != null && mLoadingIndicator.getParent() != null){
                        try{
                            ((ViewGroup)mLoadingIndicator.getParent()).removeView(mLoadingIndicator);
                            mDialog.addContentView(mLoadingIndicator, layoutParams);
                        }
                        catch (Exception ex){

                        }
                    }
                    else{
                        mDialog.addContentView(mLoadingIndicator, layoutParams);
                    }
                } else {
                    if (mLoadingIndicator != null) {
                        mLoadingIndicator.setVisibility(View.GONE);
                        mLoadingIndicator = null;
                    }
                }

            }

            @Override
            public void close() {
                if(mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }

            @Override
            public void changeBackButton(boolean activate) {
                initCloseOrBackButton(activate);
            }

            @Override
            public void changeFinishButton(boolean enable, boolean activate) {
                initFinishButton(enable, activate);
            }

            @Override
            public void changeTitle(String title) {
                setTitle(title);
            }

            @Override
            public void changeFragment(Fragment fragment, String title, boolean withAnimation) {
                changeNestedFragment(fragment, title, withAnimation);
            }

            @Override
            public void setProfileCallbacks(ProfileFragment.ProfileCallbacks profileSetupCallbacks) {
                mProfileSetupCallbacks = profileSetupCallbacks;
            }

            @Override
            public void setTagView(boolean isTagView) {
                mIsTagView = isTagView;
            }

            @Override
            public void setProfileChangedWithoutSave(boolean changedWithoutSave) {
                mChangedWithoutSave = changedWithoutSave;
            }

            // Keeps the profile, shows the overlay the same way as setFullLoadingIndicator(true),
            // then sends it. The outcome comes back through myHandler.
            @Override
            public void postProfile(Profile profile, boolean imageChanged) {
                mUserProfile = profile;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (mLoadingIndicator == null){
                    mLoadingIndicator = mActivity.getLayoutInflater().inflate(R.layout.loading_indicator, null, false);
                }

                // in case the view is somewhere else in the hierarchy, its parent should be de-
                // referenced
                if(mLoadingIndicator != null && mLoadingIndicator.getParent() != null){
                    try{
                        ((ViewGroup)mLoadingIndicator.getParent()).removeView(mLoadingIndicator);
                        mDialog.addContentView(mLoadingIndicator, layoutParams);
                    }
                    catch (Exception ex){

                    }
                }
                else{
                    mDialog.addContentView(mLoadingIndicator, layoutParams);
                }

                sendSetupRequest(mUserProfile, imageChanged);
            }

            @Override
            public void error(String error) {
                // A null or empty message hides the banner. Either way isWarning ends false, so
                // getError then reports an error type.
                if (error != null && !error.isEmpty()) {
                    mErrorText.setText(error);
                    mErrorText.setBackgroundColor(getResources().getColor(R.color.failColor));
                    mErrorText.setVisibility(View.VISIBLE);
                    mErrorText.invalidate();
                    isWarning = false;
                } else {
                    mErrorText.setText("");
                    mErrorText.setVisibility(View.GONE);
                    mErrorText.invalidate();
                    isWarning = false;
                }
            }

            @Override
            public Pair<CachingHelper.infoType, String> getError() {
                // When the banner is hidden, the text returned is the empty string set when it was
                // cleared.
                if (isWarning) {
                    return new Pair<>(CachingHelper.infoType.warning, mErrorText.getText().toString());
                } else {
                    return new Pair<>(CachingHelper.infoType.error, mErrorText.getText().toString());
                }
            }

            @Override
            public void warning(String warning) {
                // Same as error but with the warning color and isWarning set to true; an empty
                // warning also clears any error shown.
                if (warning != null && !warning.isEmpty()) {
                    mErrorText.setText(warning);
                    mErrorText.setBackgroundColor(getResources().getColor(R.color.warningColor));
                    mErrorText.setVisibility(View.VISIBLE);
                    mErrorText.invalidate();
                    isWarning = true;
                } else {
                    mErrorText.setText("");
                    mErrorText.setVisibility(View.GONE);
                    mErrorText.invalidate();
                    isWarning = false;
                }
            }
        };
    }

    /**
     * The one-time dismiss listener runs once and is dropped. The modal listener is told, and the
     * static deeplink and action state is reset so the next profile dialog starts clean. Only then
     * does menu and status bar coloring go back to the parent.
     */
    @Override
    public void onDismiss(DialogInterface dialog){
        if(mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
            mOnDismissListener = null;
        }
        if (mModalListener != null){
            mModalListener.onModalIsClosed();
        }
        deeplinkTarget = "";
        profileAction = ProfileActions.none;

        this.getOnDismissListener().onDismiss(dialog);
        super.onDismiss(dialog);
        allowEnableMenu = true;
        allowColoringStatusBarByParent = true;
        super.coloringStatusBar();
    }

    @Override
    public void onDestroyView() {
        // Reverses what onStart and onCreate set up: the network listener and the paused push
        // queue.
        mNetworkController.removeNetworkListener(this);
        PushController.resumePendingQueue();
        super.onDestroyView();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String mName) {

    }

    public EProfileViewType getCurrentView(){
        return sCurrentView;
    }

    public ProfileActions getProfileAction() {
        return profileAction;
    }

    /**
     * true puts a close icon on the left button; false puts a back icon that pops the nested stack
     * and then restores the close icon.
     */
    private void initCloseOrBackButton(boolean initClose) {

        if (initClose) {
            enableLeftMultiPurposeButton(R.drawable.close_icon, new View.OnClickListener() {

                @Override
                public void onClick(final View v){
                    InputMethodManager inputManager = (InputMethodManager)
                            mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden first so it does not stay open after the dialog is
                    // gone.
                    inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    // With unsaved changes, Continue dismisses the dialog, clears the flag and
                    // clicks this button again. The second run skips the prompt and the dismiss
                    // (the dialog is no longer showing) and goes on to the logout check below.
                    if (mChangedWithoutSave) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(mDialog.getContext());
                        alert.setTitle(L.get("generalui//alert//AlertTitle//alert_title_advice"));
                        alert.setMessage(L.get("features//UserProfile//alert//AlertMessage//alert_msg_unsaved_changes")).setPositiveButton(L.get("generalui//Button//btn_continue"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                mActivity.setFragmentForCustomActivityResult(null);
                                mDialog.dismiss();
                                mChangedWithoutSave = false;
                                v.performClick();
                            }
                        });
                        alert.setNegativeButton(L.get("generalui//Button//btn_cancel"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //Nothing happens
                            }
                        });
                        alert.create().show();
                        // Returning here means no logout happens until the user has confirmed.
                        return;
                    } else if (mDialog != null && mDialog.isShowing()){
                        mActivity.setFragmentForCustomActivityResult(null);
                        mDialog.dismiss();
                        allowEnableMenu = true;
                    }

                    // closing the global or pw-expired profile logs the user out
                    if(sCurrentView == EProfileViewType.global || getProfileAction() == ProfileActions.pw_expiration) {
                        SessionController.getInstance().logout();
                        mUserProfile = null;
                        if(getProfileAction() == ProfileActions.pw_expiration) {
                            resetMenuCreatedFlag();
                            GlobalPreferences.getInstance().setCurrentConvention("");
                            L.resetLocalization();
                            ViewController.getInstance().
                                    changeFragment(new SplashscreenGlobalFragment(), false, false);
                        }
                    }
                }
            });
        } else {
            enableLeftMultiPurposeButton(R.drawable.back_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving the nested screen ends tag view and brings back the close button and
                    // the finish state saved in mFinishActive.
                    mIsTagView = false;
                    getChildFragmentManager().popBackStack();
                    initCloseOrBackButton(true);
                    initFinishButton(true, mFinishActive);
                }
            });
        }
    }

    /**
     * The label reads finish for the global and convention views and save otherwise. enable=false
     * hides the button. An inactive button is shown in the contrast color dimmed by 0.75 and its
     * click does nothing.
     */
    private void initFinishButton(boolean enable, boolean active) {
        String finishBtnTxt = L.get("generalui//button//btn_save");
        if (sCurrentView == EProfileViewType.global || sCurrentView == EProfileViewType.convention) {
            finishBtnTxt = L.get("generalui//button//btn_finish");
        }
        if (enable) {
            mFinishActive = active;
            if (active) {
                enableRightMultiPurposeButtonWithTextColor(finishBtnTxt, mColors.getCorporateContrastColor(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The click does nothing until a nested fragment has registered its
                        // ProfileCallbacks.
                        if (mProfileSetupCallbacks != null) {
                            mProfileSetupCallbacks.finish();
                        }
                    }
                });
            } else {
                int color = mColors.changeColorContrast(mColors.getCorporateContrastColor(),0.75f);
                enableRightMultiPurposeButtonWithTextColor(finishBtnTxt, color, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        } else {
            disableRightMultiPurposeButton();
        }

    }

    /**
     * Animated changes go on the back stack under tag, but the fragment itself has no tag.
     * Non-animated changes give the fragment its tag and add no back stack entry, so the tag
     * checks in onStart only find fragments opened without animation.
     */
    private void changeNestedFragment(Fragment fragment, String tag, boolean withAnimation) {

        if (withAnimation){
            int[] animationIDs = {R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left, R.anim.slide_out_to_right};
            childFragmentManager.beginTransaction().setCustomAnimations(animationIDs[0], animationIDs[1], animationIDs[2], animationIDs[3])
                    .replace(R.id.profileContainer, fragment)
                    .addToBackStack(tag)
                    .commit();
        } else {
            childFragmentManager.beginTransaction().replace(R.id.profileContainer, fragment, tag)
                    .commit();
        }

        //initialize optional parameters from deeplinks
        if(deeplinkTarget != null && !deeplinkTarget.isEmpty()){
            String deeplink = deeplinkTarget;
            deeplinkTarget = "";
            if (fragment instanceof MeaFragment){
                ((MeaFragment)fragment).initDeepLinkParams(deeplink);
            }
        }
    }

    private void sendSetupRequest(final Profile userProfile, final boolean imageChanged) {
        // The request carries the current convention, the view type and myHandler, which receives
        // its outcome codes. An interrupted request is sent again with the same profile and image
        // flag.
        SetupRequest req = new SetupRequest(mGlobalPreferences.getCurrentConventionString(), sCurrentView, myHandler, imageChanged, false) {
            @Override
            protected void interrupted() {
                // an interrupted request is sent again
                sendSetupRequest(userProfile, imageChanged);
            }
        };

        req.execute(userProfile);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pops one nested entry per resume unless a tag view is open, so an animated sub-screen is
        // dropped when the fragment comes back.
        if (!mIsTagView && getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        }
    }

    private void reqSuccess() {
        // After a password change on expiration, all network tasks are stopped and the dashboard's
        // expiration flag is reset if the dashboard is the current fragment.
        if (profileAction == ProfileActions.pw_expiration) {
            NetworkController.getInstance().killAll();
            if (ViewController.getCurrentFragment() != null && ViewController.getCurrentFragment() instanceof DashboardFragment) {
                ((DashboardFragment) ViewController.getCurrentFragment()).resetInPwExpirationFlag();
            }
        }

        // Acts only while the overlay is still showing. Normally the dialog is dismissed; in a tag
        // view it pops back to the profile (only with the activity in the foreground) and restores
        // the close button.
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.GONE);
            mLoadingIndicator = null;
            if (mDialog != null) {
                if (!mIsTagView) {
                    mDialog.dismiss();
                } else {
                    mIsTagView = false;
                    if (Utils.isInForeground(mActivity)) {
                        getChildFragmentManager().popBackStack();
                    }
                    initCloseOrBackButton(true);
                }
            }
        }

        // Only the global view has follow-up work. Token registration requests the convention
        // list, whose result reaches onNetworkTaskFinished. If conventions are already stored, an
        // EnterConventionHelper is built with this fragment straight away.
        switch (sCurrentView) {
            case global:
                if(mTokenBasedRegistration != null) {
                    mNetworkController.handleRequest(EEventType.getConvention);
                }
                if (!ConventionQueries.getInstance().getConventionList().isEmpty()) {
                    new EnterConventionHelper(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetworkTaskFinished(EEventType eEventType, Object ... objects) {
        // Results that arrive after the activity is destroyed are ignored completely, including
        // the call to super.
        if (mActivity != null && !mActivity.isDestroyed()) {
            if (eEventType.equals(EEventType.getConvention)){
                if (sCurrentView == EProfileViewType.global) {
                    new EnterConventionHelper(this);
                }
            }
            Log.e(TAG, "onNetworkTaskFinished");
            super.onNetworkTaskFinished(eEventType, objects);
        }
    }

    /**
     * Hides the overlay, keeping the dialog open, and shows the setup-not-available error in the
     * banner.
     */
    private void reqError() {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.GONE);
            mLoadingIndicator = null;
        }
        mProfileControllerCallbacks.error(L.get("features//userprofile//alert//alertmessage//alert_msg_setup_not_available"));
    }

    @Override
    public boolean initDeepLinkParams(String deeplinkParams) {
        // Example: "a/b/c" splits into three parts and the target becomes "b"; a value without "/"
        // becomes the whole target. It counts as consumed only when the target contains pw-expired
        // and profileAction was not already pw_expiration, and then super's result is returned.
        boolean consumed = false;
        if(deeplinkParams != null){
            if (!deeplinkParams.isEmpty()) {
                if (deeplinkParams.contains("/")) {
                    String[] splitted = deeplinkParams.split("/");
                    if (splitted.length >= 2){
                        deeplinkTarget = splitted[1];
                    }
                } else {
                    deeplinkTarget = deeplinkParams;
                }

                if(deeplinkTarget.contains("pw-expired")) {
                    if(profileAction != ProfileActions.pw_expiration) {
                        profileAction = ProfileActions.pw_expiration;
                        consumed = super.initDeepLinkParams(deeplinkParams);
                    }
                }
            }
        }
        return consumed;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The view type is saved by name, so onActivityCreated can restore it after the fragment
        // is re-created through the no-argument constructor.
        if(sCurrentView != null) {
            outState.putString("viewType", sCurrentView.toString());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null){
            // Utils.getEnumFromString turns the saved name back into the EProfileViewType.
            sCurrentView = Utils.getEnumFromString(EProfileViewType.class, savedInstanceState.getString("viewType"));
        }
    }

    /**
     * Tells AsyncTimer which outcome handler to run once the delay is over.
     */
    private enum eSetupResponseHelper {
        success,
        failTimeout,
        failEmail
    }

    /**
     * Gets the elapsed request time in ms and an eSetupResponseHelper. It schedules a Timer task
     * for 1000 minus the elapsed time, and the task posts reqSuccess or reqError to the UI thread
     * through getActivity(). doInBackground returns as soon as the task is scheduled, and
     * exceptions while scheduling are swallowed.
     */
    private class AsyncTimer extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            try {
                long timeOfReq = (long)params[0];
                final eSetupResponseHelper helper = (eSetupResponseHelper)params[1];
                Timer defaultTimer = new Timer();
                TimerTask defaultTimerTask = new TimerTask() {

                    @Override
                    public void run() {
                        // The outcome handlers change views, so they are moved from the Timer
                        // thread to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch(helper) {
                                    case success:
                                        reqSuccess();
                                        break;
                                    case failTimeout:
                                        reqError();
                                        break;
                                }
                            }
                        });
                    }
                };
                defaultTimer.schedule(defaultTimerTask, 1000 - timeOfReq);
            } catch (Exception ex) {

            }
            return null;
        }
    }

    /**
     * Implemented in initCallbacks and handed to each nested fragment, so they can steer the host
     * dialog's title bar, banner, overlay and nested navigation and post the edited profile.
     */
    public interface ProfileControllerCallbacks {

        void setProfileAction(ProfileActions profileActions);
        void setFullLoadingIndicator(boolean activate);
        void close();
        void changeBackButton(boolean activate);
        void changeFinishButton(boolean enable, boolean active);
        void changeTitle(String title);
        void changeFragment(Fragment fragment, String tag, boolean withAnimation);
        void setProfileCallbacks(ProfileFragment.ProfileCallbacks callbacks);
        void setTagView(boolean isTagView);
        void setProfileChangedWithoutSave(boolean changed);
        void postProfile(Profile profile, boolean imageChanged);
        void error(String message);
        Pair<CachingHelper.infoType, String> getError();
        void warning(String warning);
    }

}
