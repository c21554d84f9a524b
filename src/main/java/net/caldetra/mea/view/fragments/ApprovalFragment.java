/*
 * Shows the approval text as a modal dialog and records acceptance in the global preferences.
 * onCreateDialog keeps the created Dialog in mDialog, which onStart then uses both to hide and
 * reshow the dialog around in-app web views and to dismiss it from either button, so onStart
 * relies on the dialog having been created first. Declining only dismisses; accepting sets the
 * approval flag and then dismisses. While the dialog is up, the status bar uses a black and light
 * corporate scheme and parent coloring is switched off; onDismiss notifies both listeners and
 * restores menu and parent coloring.
 */
package net.caldetra.mea.view.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.util.L;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;

public class ApprovalFragment extends MeaFragment {
    private static final String TAG = "ApprovalFragment";

    /**
     * Static, so one name is shared by every ApprovalFragment instance.
     */
    private static String mName;

    private View mLayout;
    private ModalListener mModalListener;
    private Dialog mDialog;
    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * Either listener may be null, as with the no-argument constructor; each use below is guarded.
     */
    public ApprovalFragment (DialogInterface.OnDismissListener onDismissListener, ModalListener modalListener ){
        mOnDismissListener = onDismissListener;
        mModalListener = modalListener;


    }

    public ApprovalFragment() {}


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        mLayout = inflater.inflate(R.layout.approval_fragment,container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        // Switched off for as long as the dialog is shown; onDismiss turns it back on before
        // recoloring.
        allowColoringStatusBarByParent = false;
        super.coloringStatusBar( Color.BLACK, mColors.getCorporateColorLight(), Color.BLACK);

        return mLayout;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog");
        mDialog = super.onCreateDialog(savedInstanceState);

        return mDialog;
    }

    @Override
    public void onStart() {
        Log.d(TAG,"onStart");
        super.onStart();

        mPiwikTracker.trackScreenView("approval", null, mActivity.getApplicationContext());

        setTitle(L.get("generalui//label//lbl_approval"));

        // The menu button stays disabled while the approval is pending; onDismiss sets
        // allowEnableMenu again.
        disableMenuButton();

        //Fill Text
        TextView approvalText = (TextView) mLayout.findViewById(R.id.approvalText);
        // Approval content comes from preferences and passes through Utils.prepareContent. Link
        // taps go through LinkToWebView, which receives the dialog and an object array naming the
        // screen and current convention. Opening a web view hides the dialog, and closing it shows
        // the dialog again.
        approvalText.setTextColor(mColors.getFontColor());
        approvalText.setText(Utils.prepareContent(mGlobalPreferences.getApproval()));
        approvalText.setLinkTextColor(mColors.getCorporateLinkColor());
        approvalText.setMovementMethod(new LinkToWebView(mActivity.getSupportFragmentManager(), mDialog,false, new LinkToWebView.WebViewNotifier() {
            @Override
            public void openWebView() {
                mDialog.hide();
            }

            @Override
            public void closedWebView() {
                mDialog.show();
            }

            @Override
            public void openWebActivity() {

            }
        }, new Object[]{"Approval", "ConventionId: " + mGlobalPreferences.getCurrentConventionString()}));

        //Prepare Cancel Button
        Button approvalCancel = (Button) mLayout.findViewById(R.id.approvalCancel);
        // Decline closes the dialog without touching the approval flag.
        approvalCancel.setBackgroundColor(mColors.getCorporateBackgroundColor());
        approvalCancel.setTextColor(mColors.getCorporateContrastColor());
        approvalCancel.setText(L.get("generalui//button//btn_decline"));
        approvalCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        //Prepare Approve Button
        Button approvalSubmit = (Button) mLayout.findViewById(R.id.approvalSubmit);
        approvalSubmit.setBackgroundColor(mColors.getCorporateColorDark());
        approvalSubmit.setTextColor(mColors.getCorporateContrastColor());
        approvalSubmit.setText(L.get("generalui//button//btn_accept"));
        approvalSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before dismissing, so the dismiss listeners already see the
                // approval as accepted.
                mGlobalPreferences.setApprovalAccepted(true);
                mDialog.dismiss();
            }
        });

        // Signalled last, once the text and both buttons are ready.
        if (mModalListener != null) {
            mModalListener.onModalIsReady();
        }
    }


    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {

        // Listeners run before the superclass dismissal, modal listener first, then the dismiss
        // listener with the same dialog.
        if(mModalListener != null) {
            mModalListener.onModalIsClosed();
        }

        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
        super.onDismiss(dialog);

        allowEnableMenu = true;
        allowColoringStatusBarByParent = true;

        // With an empty current convention, the bar gets the same black and light scheme used
        // while the dialog is shown; otherwise all three parts take the dark corporate colour.
        if(mGlobalPreferences.getCurrentConventionString().isEmpty()) {
            super.coloringStatusBar( Color.BLACK, mColors.getCorporateColorLight(), Color.BLACK);
        } else {
            super.coloringStatusBar(mColors.getCorporateColorDark(), mColors.getCorporateColorDark(), mColors.getCorporateColorDark());
        }
    }
}
