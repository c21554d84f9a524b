/*
 * Groups three nested callback interfaces: a state change with nullable current and previous ids,
 * a success flag with an id, and separate success-and-id callbacks for config, person and offline
 * data.
 */
package net.caldetra.mea.interfaces;

import android.support.annotation.Nullable;

public interface IConvention {
    interface IConventionState {
        void conventionStateChanged(@Nullable Long currentConventionId, @Nullable Long prevConventionId);
    }

    interface IConventionSync {
        void conventionSynced(boolean success, long id);
    }

    interface IConventionDataSync {
        void syncConfigData(boolean success, long id);
        void syncPersonData(boolean success, long id);
        void syncOfflineData(boolean success, long id);
    }
}
