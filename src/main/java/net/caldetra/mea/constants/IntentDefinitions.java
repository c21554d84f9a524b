/*
 * Holds string names for intent actions and extra keys, grouped by feature in nested classes;
 * action names are built from a scheme string loaded from app resources, while extra keys are
 * plain literals.
 */
package net.caldetra.mea.constants;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;

public final class IntentDefinitions
{
    /**
     * Resolved once during class initialization through the Controller's current application, so
     * that application must be available before any member of this class is first touched; the
     * nested classes' action strings read it too.
     */
    public static final String customScheme = Controller.getInstance().getCurrentApplication().getResources().getString(R.string.custom_schema);

    public static final String TARGET_OVERVIEW = "overview";

    public static final class Beacon
    {
        public static final String BEACON_STATE = "beacon_state";
        public static final String BEACON_HINT_ID = "beacon_hint_id";
    }

    public static final class CleanUp
    {
        /**
         * Each action is the resource scheme followed by a dotted suffix, so changing the resource
         * changes every action string.
         */
        public static final String CHAT_NOTIFICATION_ACTION = customScheme + ".chat_notification";
        public static final String NEWS_NOTIFICATION_ACTION = customScheme + ".news_notification";
    }

    public static final class Chat {
        public static final String ACTION = customScheme + ".chatAction";
        public static final String CHAT_ID = "chat_id";
        public static final String FROM_ID = "from_id";
        public static final String MESSAGE = "message";
    }

    public static final class Push
    {
        public static final String ACTION = customScheme + ".push";
        public static final String PUSH_ID = "push_id";
        public static final String CONVENTION_ID = "convention_id";
        public static final String TITLE = "title";
        public static final String MESSAGE = "message";
        public static final String UX_TS = "ux_ts";
        public static final String LINK = "link";
        public static final String IMAGE = "image";
        public static final String TYPE = "type";
        public static final String IS_TEMP = "is_temp";
        public static final String NOTIFICATION_ID = "notification_id";
        public static final String BIG_MODE = "big_mode";
        public static final String KEY = "key";
    }
}
