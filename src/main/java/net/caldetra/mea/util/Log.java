package net.caldetra.mea.util;

import net.caldetra.mea.settings.AppSettings;

/**
 * Logging of the app over android.util.Log. Debug, info and benchmark (timing) output only when AppSettings.debug is set;
 * warnings and errors always.
 */
public class Log {
    private static final String BENCHMARK_TAG = "Benchmark";

    private Log() {
    }

    public static void d(String tag, String msg) {
        if (AppSettings.debug) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (AppSettings.debug) {
            android.util.Log.i(tag, msg);
        }
    }

    // benchmark: elapsed times and start/end marks of long running work, all under one tag
    public static void b(String tag, String msg) {
        if (AppSettings.debug) {
            android.util.Log.d(BENCHMARK_TAG, tag + ": " + msg);
        }
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
