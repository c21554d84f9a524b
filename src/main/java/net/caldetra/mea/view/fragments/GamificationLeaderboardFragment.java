/*
 * Shows the gamification leaderboard, as a grid inside a scroll view on tablets and as a list
 * otherwise. Half a second after onCreate it sends a leaderboard request. On a 200 response it
 * refreshes the adapter that onStart created, updates the overview banner, and counts the
 * logged-in user's rank into sMyPos on a background thread. scrollToMyPosition then scrolls the
 * static grid or list to that rank, and onDestroy clears those static fields.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.SessionController;
import net.caldetra.mea.database.customQueries.GamificationQueries;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.network.request.BaseRequest;
import net.caldetra.mea.network.request.LeaderboardRequest;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.adapter.GamificationLeaderboardGridViewAdapter;
import net.caldetra.mea.view.adapter.GamificationLeaderboardListViewAdapter;
import net.caldetra.mea.view.customViews.ExpandableHeightGridView;

public class GamificationLeaderboardFragment extends MeaFragment {
    private static String TAG = "GamificationLeaderboardFragment";
    /**
     * These are static so the static scrollToMyPosition can reach the current views without an
     * instance.
     */
    private static ScrollView sScrollView;
    private static ListView sLeaderboardListView;
    private static int sMyPos = 0;
    private View mLayout;
    private GamificationLeaderboardGridViewAdapter mGridViewAdapter;
    private GamificationLeaderboardListViewAdapter mListViewAdapter;

    public GamificationLeaderboardFragment() {
    }

    @Override
    public String getName() {
        // The name is not stored: setName ignores its argument and getName returns null.
        return null;
    }

    @Override
    public void setName(String mName) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callback reads the adapters created in onStart, so it relies on onStart having run
        // within the 500 ms delay.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                //request leaderboard
                sendLeaderboardRequest();
            }
        }, 500);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.gamification_leaderboard_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());

        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        // The same tablet check is made again in the response callback to choose which adapter to
        // refresh.
        if (Utils.isTablet(mActivity)) {
            ///// GRIDVIEW AS LEADERBOARD
            mGridViewAdapter = new GamificationLeaderboardGridViewAdapter(mActivity, ((RelativeLayout) mLayout.findViewById(R.id.topLayout)));
            ExpandableHeightGridView leaderboardGridView = (ExpandableHeightGridView) mLayout.findViewById(R.id.leaderboardGridView);
            sScrollView = (ScrollView)  mLayout.findViewById(R.id.leaderboardScrollView);
            leaderboardGridView.setBackgroundColor(mColors.getLighterBackgroundColor());
            leaderboardGridView.setAdapter(mGridViewAdapter);
            leaderboardGridView.setExpanded(true);
            enableSaveScrollViewPosition(sScrollView);
        } else {
            ///// LISTVIEW AS LEADERBOARD
            mListViewAdapter = new GamificationLeaderboardListViewAdapter(mActivity);
            sLeaderboardListView = (ListView) mLayout.findViewById(R.id.leaderboardListView);
            sLeaderboardListView.setAdapter(mListViewAdapter);
            sLeaderboardListView.setDividerHeight(0);

            enableSaveListViewPosition(sLeaderboardListView);
        }

    }

    /**
     * On a tablet, the rank minus 4 is halved, treating the grid as two entries per row below the
     * top block. Example: sMyPos 10 gives (10-4)/2 = 3, so y is 360 + 14 + 3 × 83 dp converted to
     * pixels. Otherwise it scrolls the list to sMyPos. When both views are null, nothing happens.
     */
    public static void scrollToMyPosition() {

        if (Utils.isTablet(Controller.getInstance().getCurrentActivity()) && sScrollView != null) {
            //Device specific values
            float heightTop3 = Utils.convertDpToPixel(360);
            float heightOfListElement = Utils.convertDpToPixel(83);
            float paddingGridViewTop = Utils.convertDpToPixel(14);

            //4 -> always show top4
            float myPositionCorrected = (sMyPos - 4.0f) / 2.0f;

            int yPos = (int) (heightTop3 + paddingGridViewTop + myPositionCorrected * heightOfListElement);

            sScrollView.smoothScrollTo(0, yPos);
        } else if (sLeaderboardListView != null) {
            sLeaderboardListView.smoothScrollToPositionFromTop(sMyPos, 0);
        }
    }

    private void sendLeaderboardRequest() {
        // An interrupted request is replaced by a fresh one sent through this same method.
        LeaderboardRequest req = new LeaderboardRequest(BaseRequest.eIndicator.notification, "", false) {
            @Override
            protected void interrupted() {
                sendLeaderboardRequest();
            }
        };
        req.setCallbackWithParams(new BaseRequest.CallbackWithParams() {
            @Override
            public void callback(Object params) {
                // Only an Integer result of 200 refreshes the views; any other code or type is
                // ignored.
                if (params instanceof Integer) {
                    int responseCode = (int) params;
                    if (responseCode == 200) {
                        Log.d(TAG, "notifyDataSetChanged()");

                        if (Utils.isTablet(mActivity)) {
                            mGridViewAdapter.notifyDataSetChanged();
                        } else {
                            mListViewAdapter.notifyDataSetChanged();
                        }

                        GamificationOverviewFragment.updateBanner();
                        findMyPosition();
                    }
                }

            }
        });

        req.execute();
    }

    /**
     * Counts the leaderboard entries before the one whose person id equals the logged-in member
     * id. If the user is third, sMyPos becomes 2. If no one is logged in it stays 0; if no entry
     * matches, it ends at the list size. It does not scroll by itself.
     */
    private void findMyPosition() {
        Thread test = new Thread(new Runnable() {
            @Override
            public void run() {
                List<ConventionProfile> list = GamificationQueries.getInstance().getLeaderboard();
                sMyPos = 0;
                if (SessionController.getInstance().isLoggedIn()) {
                    for (ConventionProfile current : list) {
                        if (current.getPerson_id().equals(SessionController.getInstance().getLoginData().getProfile().getMemberId())) {
                            break;
                        }
                        sMyPos++;
                    }
                }
            }
        });
        test.start();
    }

    @Override
    public void onDestroy() {

        // Once these are null, scrollToMyPosition does nothing until a new instance reaches
        // onStart.
        sLeaderboardListView = null;
        sScrollView = null;
        sMyPos = 0;

        super.onDestroy();
    }
}
