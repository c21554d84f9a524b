/*
 * Displays one custom page from the local database by passing its data to GenericContentGenerator,
 * which fills a container view. The page is set in one of four ways: directly, looked up in a
 * constructor by key, resolved from a deep link, or reloaded by id from saved instance state after
 * recreation. Each onResume clears the container and regenerates the content behind a loading
 * indicator. onPause cancels the pending indicator hide and frees the generator. When no page was
 * found, onResume calls errorHandling instead.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.model.greenDao.CustomPage;
import net.caldetra.mea.model.greenDao.CustomPageDao;
import net.caldetra.mea.util.GenericContentGenerator;
import net.caldetra.mea.util.Log;

public class GenericCustomPageFragment extends MeaFragment {
    private static final String TAG = "GenericCustomPageFragment";
    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreateView.
     */
    private static final String STATE_PAGE_ID = "customPageId";
    private static final String STATE_SHOW_TITLEBAR = "showTitlebar";
    private static final String STATE_VISIBLE_BACK_BUTTON = "visibleBackButton";
    /**
     * Static, so a name set through any instance is returned by every instance's getName.
     */
    private static String mName;
    private LinearLayout mGenericContentContainer;
    private GenericContentGenerator mContentCreator;
    private CustomPage mCustomPage;
    private ProgressBar mProgress;
    private Runnable mProgressRunnable;
    private boolean mVisibleBackButton;
    private boolean mShowTitlebar = true;

    /**
     * Leaves mCustomPage null, so a page must come from initDeepLinkParams or saved state, or
     * onResume falls through to errorHandling.
     */
    public GenericCustomPageFragment() {
    }

    public GenericCustomPageFragment(String id) {
        // Page keys are stored as the id with the current convention string appended. For id
        // "rules" and convention string "7", this matches key "rules7" within convention "7".
        mCustomPage = mDaoSession.getCustomPageDao().queryBuilder().where(CustomPageDao.Properties.Page_key.eq(id + mGlobalPreferences.getCurrentConventionString()), CustomPageDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString())).build().unique();

        if (mCustomPage == null) {
            /* Fall back to a case-insensitive match on the page key */
            String where = "WHERE " + CustomPageDao.Properties.Convention_id.columnName + "=? AND " +
                    CustomPageDao.Properties.Page_key.columnName + "=? COLLATE NOCASE";
            // Argument order matches the placeholders: the convention first, then the page key.
            String[] args = {mGlobalPreferences.getCurrentConventionString(), id + mGlobalPreferences.getCurrentConventionString()};
            // When nothing matches, get(0) throws and the catch leaves mCustomPage null.
            try {
                mCustomPage = (CustomPage) mDaoSession.getCustomPageDao().queryRaw(where, args).get(0);
                Log.d(TAG, mCustomPage.toString());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Same lookup as the one-argument constructor, but the caller chooses whether the title bar is
     * shown; the gamification tabs pass false.
     */
    public GenericCustomPageFragment(String id, boolean showTitlebar) {
        mShowTitlebar = showTitlebar;

        mCustomPage = mDaoSession.getCustomPageDao().queryBuilder().where(CustomPageDao.Properties.Page_key.eq(id + mGlobalPreferences.getCurrentConventionString()), CustomPageDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString())).build().unique();

        if (mCustomPage == null) {
            /* Fall back to a case-insensitive match on the page key */
            String where = "WHERE " + CustomPageDao.Properties.Convention_id.columnName + "=? AND " +
                    CustomPageDao.Properties.Page_key.columnName + "=? COLLATE NOCASE";
            String[] args = {mGlobalPreferences.getCurrentConventionString(), id + mGlobalPreferences.getCurrentConventionString()};
            try {
                mCustomPage = (CustomPage) mDaoSession.getCustomPageDao().queryRaw(where, args).get(0);
                Log.d(TAG, mCustomPage.toString());
            } catch (Exception e) {

            }
        }
    }

    /*
    Constructor for a given custom page; shows a back button instead of the menu button
     */
    public GenericCustomPageFragment(CustomPage customPage) {
        // Uses the given page as is, with no database lookup.
        this.mCustomPage = customPage;
        this.mVisibleBackButton = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");

        // After recreation, the flags come back from the bundle, defaulting to the current values.
        // A missing page is reloaded by Page_id, taking the first match.
        if (savedInstanceState != null) {
            mShowTitlebar = savedInstanceState.getBoolean(STATE_SHOW_TITLEBAR, mShowTitlebar);
            mVisibleBackButton = savedInstanceState.getBoolean(STATE_VISIBLE_BACK_BUTTON, mVisibleBackButton);
            String pageId = savedInstanceState.getString(STATE_PAGE_ID);
            if (mCustomPage == null && pageId != null) {
                List<CustomPage> result = mDaoSession.getCustomPageDao().queryBuilder().where(CustomPageDao.Properties.Page_id.eq(pageId)).list();
                if (!result.isEmpty()) {
                    mCustomPage = result.get(0);
                }
            }
        }

        View layout = inflater.inflate(R.layout.generic_custom_page, container, false);
        layout.setBackgroundColor(mColors.getBackgroundColor());

        mProgress = (ProgressBar) layout.findViewById(R.id.loadingIndicator);
        mGenericContentContainer = (LinearLayout) layout.findViewById(R.id.genericContentContainer);
        // Posted by hideLoadingIndicator to swap the progress spinner for the generated content.
        mProgressRunnable = new Runnable() {
            @Override
            public void run() {
                mProgress.setVisibility(View.GONE);
                mGenericContentContainer.setVisibility(View.VISIBLE);
            }
        };

        // Hidden when the page is embedded in another screen, as in the gamification tabs.
        if (!mShowTitlebar) {
            layout.findViewById(R.id.titleBar).setVisibility(View.GONE);
        }

        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_SHOW_TITLEBAR, mShowTitlebar);
        outState.putBoolean(STATE_VISIBLE_BACK_BUTTON, mVisibleBackButton);
        // The id is saved as a string, and only when a page is set; onCreateView queries Page_id
        // with it.
        if (mCustomPage != null) {
            outState.putString(STATE_PAGE_ID, String.valueOf(mCustomPage.getPage_id()));
        }
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        // remove all old views before displaying again
        mGenericContentContainer.removeAllViews();
        // A fresh generator per resume, bound to the container that was just emptied; cleanUp in
        // onPause depends on it existing.
        mContentCreator = new GenericContentGenerator(mGenericContentContainer, mActivity);

        if (mCustomPage != null) {
            // Records the view under "custom-page/" plus the page id, with the page name as title.
            mPiwikTracker.trackScreenView("custom-page/" + mCustomPage.getPage_id(), mCustomPage.getPage_name(), mActivity.getApplicationContext());
            setTitle(mCustomPage.getPage_name());

            if (mVisibleBackButton) {
                enableBackButton();
            } else {
                enableMenuButton();
            }

            // Show loading indicator
            showLoadingIndicator();

            // Content is built synchronously; the hide is posted with a 500 ms delay, so the
            // content becomes visible half a second after generation returns.
            mContentCreator.generateContent(mCustomPage.getData());

            // Hide loading indicator
            hideLoadingIndicator();

        } else {
            // Reached when no constructor, deep link or saved state produced a page.
            errorHandling();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        cleanUp();
        super.onPause();
    }

    /**
     * Resolves the custom page from the second path segment of the deep link,
     * first as a page key, then as a page id.
     *
     * @param params deep link path
     * @return true if the link has at least two path segments
     */
    @Override
    public boolean initDeepLinkParams(String params) {
        // Returns true whenever the path has at least two segments, even if neither query finds a
        // page.
        boolean canHandleDeepLink = false;

        String extensionId = "";

        // For "page/rules", the second segment "rules" is tried as key "rules" plus the convention
        // string, then as a page id. Either query takes its first result, and neither filters by
        // convention id.
        String[] paramArray = params.split("/");

        if (paramArray.length >= 2) {
            extensionId = paramArray[1];

            List<CustomPage> result = mDaoSession.getCustomPageDao().queryBuilder().where(CustomPageDao.Properties.Page_key.eq(extensionId + mGlobalPreferences.getCurrentConventionString())).list();
            if (!result.isEmpty()) {
                mCustomPage = result.get(0);
            } else {
                result = mDaoSession.getCustomPageDao().queryBuilder().where(CustomPageDao.Properties.Page_id.eq(extensionId)).list();
                if (!result.isEmpty()) {
                    mCustomPage = result.get(0);
                }
            }
            canHandleDeepLink = true;
        }

        return canHandleDeepLink;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String mName) {
        GenericCustomPageFragment.mName = mName;
    }


    /*
    Ui stuff
     */
    private void showLoadingIndicator() {
        mGenericContentContainer.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
    }

    private void hideLoadingIndicator() {
        // mProgressRunnable is set in onCreateView, so this needs the view to have been created.
        mProgress.postDelayed(mProgressRunnable, 500);
    }

    private void cleanUp() {
        // Removing the pending runnable stops it from toggling views after the fragment is paused.
        mProgress.removeCallbacks(mProgressRunnable);
        // Free memory held by the content generator
        mContentCreator.freeMemoryOfGenerator();
    }
}
