/*
 * Turns an incoming link into a launch of MainActivity, passing the link's authority and path as
 * one string extra, then finishes itself before starting the main screen.
 */
package net.caldetra.mea.view.activities;

import android.app.Activity;
import android.content.Intent;

import net.caldetra.mea.settings.GlobalPreferences;

public class CustomSchemeHandler extends Activity {

    public static final String EXTRA_PAGE_KEY = "net.caldetra.keyExtra";
    private static final String TAG = CustomSchemeHandler.class.getSimpleName();

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = new Intent(this, MainActivity.class);
        // Authority and path are concatenated directly, so a link with authority news and path
        // /item/5 yields news/item/5.
        intent.putExtra(EXTRA_PAGE_KEY, getIntent().getData().getAuthority() + getIntent().getData().getPath());


        if(!GlobalPreferences.getInstance().isMainStarted()) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        } else{
            // Once the main screen is marked as started, FLAG_ACTIVITY_CLEAR_TASK is added so the
            // existing task is cleared and MainActivity starts fresh with the new extra.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        CustomSchemeHandler.this.finish();

        startActivity(intent);

    }
}
