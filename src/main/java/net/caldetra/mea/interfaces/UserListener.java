/*
 * Declares three callbacks; the last passes user and system language strings, both marked
 * non-null.
 */
package net.caldetra.mea.interfaces;

import android.support.annotation.NonNull;

public interface UserListener {
    void profileGroupsUpdated();
    void profileUpdated();
    void userHasChanged(@NonNull String userLanguage, @NonNull String systemLanguage);
}
