// Stand-in for Sentry (com.joshdholtz.sentry, the error/event reporter): events are written to the Android log, nothing is sent.
package com.joshdholtz.sentry;

import android.util.Log;

public class Sentry {
    private static final String TAG = "Sentry";

    public static void captureEvent(SentryEventBuilder builder) {
        String text = builder.message;
        if (builder.exception != null) {
            text += "\n" + Log.getStackTraceString(builder.exception);
        }
        Log.println(builder.level.priority, TAG, builder.level + ": " + text);
    }

    public enum SentryEventLevel {
        /**
         * Each level here is only an Android log priority, FATAL logging as ASSERT; the library's
         * levels carry names sent to the server.
         */
        FATAL(Log.ASSERT), ERROR(Log.ERROR), WARNING(Log.WARN), INFO(Log.INFO);

        private final int priority;

        SentryEventLevel(int priority) {
            this.priority = priority;
        }
    }

    public static class SentryEventBuilder {
        private String message;
        private SentryEventLevel level = SentryEventLevel.ERROR;
        private Throwable exception;

        public SentryEventBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public SentryEventBuilder setLevel(SentryEventLevel level) {
            this.level = level;
            return this;
        }

        public SentryEventBuilder setException(Throwable exception) {
            this.exception = exception;
            return this;
        }
    }
}
