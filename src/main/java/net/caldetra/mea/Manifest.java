/*
 * Holds the app's cloud-to-device message permission name as a compile-time string.
 */
package net.caldetra.mea;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="net.caldetra.mea.evsw.permission.C2D_MESSAGE";
    }
}
