package net.caldetra.mea.view.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;

/**
 * Full screen loading indicator (spinner and text) laid over the fragment in the main view,
 * see MeaFragment.showFullIndicator / hideFullScreenIndicator.
 */
public class LoadingIndicatorFragment extends Fragment {

    private static final String TAG = LoadingIndicatorFragment.class.getSimpleName();

    private String mText;
    private TextView mTextView;

    public LoadingIndicatorFragment() {
    }

    public LoadingIndicatorFragment(String text) {
        mText = text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MeaFragment hides only the overlay it made; one the system rebuilt from saved state would cover the screen for good
        if (savedInstanceState != null) {
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View layout = inflater.inflate(R.layout.loading_indicator, container, false);
        MeaColor colors = MeaColor.getInstance();

        // covers the screen and takes its touches
        layout.setClickable(true);
        View background = layout.findViewById(R.id.bgAlphaLayout);
        background.setBackgroundColor(colors.getBackgroundColor());
        background.setAlpha(0.8f);
        ((ProgressBar) layout.findViewById(R.id.loadingProgressCircle)).getIndeterminateDrawable().setColorFilter(colors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);

        mTextView = (TextView) layout.findViewById(R.id.loadingText);
        mTextView.setTextColor(colors.getFontColor());
        updateDisplayingText(mText);
        return layout;
    }

    public void updateDisplayingText(String text) {
        mText = text;
        if (mTextView != null) {
            mTextView.setText(text);
            mTextView.setVisibility(Utils.hasContent(text) ? View.VISIBLE : View.GONE);
        }
    }
}
