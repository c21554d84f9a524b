// Stand-in for the Piwik Android SDK (org.piwik.sdk.Tracker): keeps the visit variables and writes every tracked screen view to the Android log; nothing is dispatched.
package org.piwik.sdk;

import android.util.Log;

import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private static final String TAG = "Piwik";

    private final URL mApiUrl;
    private final int mSiteId;
    private final Map<Integer, String> mVisitCustomVariables = new TreeMap<>();

    Tracker(URL apiUrl, int siteId) {
        mApiUrl = apiUrl;
        mSiteId = siteId;
    }

    public void setVisitCustomVariable(int index, String name, String value) {
        mVisitCustomVariables.put(index, name + "=" + value);
    }

    public void setDispatchInterval(long dispatchInterval) {
        // nothing is dispatched: tracked views only go to the log
    }

    public void trackScreenView(String path, String title) {
        trackScreenView(new TrackMe(), path, title);
    }

    public void trackScreenView(TrackMe trackMe, String path, String title) {
        Log.i(TAG, "screen view " + path + " title " + title + " site " + mSiteId + "@" + mApiUrl
                + " visit " + mVisitCustomVariables + " screen " + trackMe.mScreenCustomVariables);
    }
}
