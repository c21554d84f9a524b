/*
 * Static registry of convention-state listeners. Registration ignores null and listeners already
 * present, so each one is notified at most once per change. conventionStateHasChanged passes the
 * old and new convention ids, either of which may be null, to the listeners in registration order.
 * All methods synchronize on the class, so callbacks run while holding that lock.
 */
package net.caldetra.mea.controll;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.interfaces.IConvention;

public class ConventionController {

    private static final String TAG = ConventionController.class.getSimpleName();

    private static List<IConvention.IConventionState> conventionStateList = new ArrayList<>();

    /**
     * Has no instances; all state and behaviour are static.
     */
    private ConventionController() {
        // Left empty purposefully
    }

    /**
     * Duplicates are found with contains, which uses the listener's equals, so two equal listeners
     * count as one.
     */
    public static synchronized void addConventionStateListener(final IConvention.IConventionState conventionStateListener) {
        if (conventionStateListener != null && !conventionStateList.contains(conventionStateListener)) {
            conventionStateList.add(conventionStateListener);
        }
    }

    public static synchronized void removeConventionStateListener(final IConvention.IConventionState conventionStateListener) {
        if (conventionStateListener != null && conventionStateList.contains(conventionStateListener)) {
            conventionStateList.remove(conventionStateListener);
        }
    }

    public static synchronized void clearConventionStateListener() {
        if (conventionStateList != null) {
            conventionStateList.clear();
        }
    }


    public static synchronized boolean hasConventionStateListener(final IConvention.IConventionState conventionStateListener) {
        return conventionStateListener != null && conventionStateList != null && conventionStateList.contains(conventionStateListener);
    }

    /**
     * Callbacks run on the caller's thread, one after another, while the class lock is held.
     */
    public static synchronized void conventionStateHasChanged(@Nullable final Long oldConventionId, @Nullable final Long newConventionId) {
        for (IConvention.IConventionState conventionStateListener : conventionStateList) {
            if (conventionStateListener != null) {
                conventionStateListener.conventionStateChanged(oldConventionId, newConventionId);
            }
        }
    }

    private static class ConventionConfig {

        private static final String TAG = ConventionConfig.class.getSimpleName();


    }

}
