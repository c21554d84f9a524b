/*
 * Stores raw weather and WOI post feed strings through the inherited global preferences, keyed by
 * the convention id as text, and logs how long each store took.
 */
package net.caldetra.mea.database;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.util.Log;

public class FeedData extends DatabaseController {

    private static final String TAG = "Database";

    public FeedData () {

    }

    public void insertWeatherFeed(String weatherFeed, Long currentConventionId) {
        long start = System.currentTimeMillis();

        // The feed is kept unparsed, and a null currentConventionId becomes the key text "null".
        mGlobalPreferences.setLastWeatherData(weatherFeed, String.valueOf(currentConventionId));

        long end = System.currentTimeMillis();
        Log.d(TAG, "insertWeatherFeed ElapsedTime = "+(end-start));
    }

    public void insertWOIPostFeed(String woiFeed, long wallId, Long currentConventionId) {
        long start = System.currentTimeMillis();

        mGlobalPreferences.setLastWOIPostFeedData(woiFeed, wallId, String.valueOf(currentConventionId));

        long end = System.currentTimeMillis();
        Log.d(TAG, "insertWOIPostFeed ElapsedTime = "+(end-start));
    }

}
