/*
 * Key names for fields in push message JSON payloads, with chat, beacon and extra-type keys split
 * into nested classes.
 */
package net.caldetra.mea.constants;

public class PushJsonDefinitions {

    /**
     * The JSON key is the short "not_id", not the constant's name.
     */
    public static final String NOTIFICATION_ID = "not_id";
    public static final String TEXT = "text";
    public static final String LINK = "link";
    public static final String CONVENTION_ID = "convention_id";
    public static final String MESSAGE_ID = "message_id";
    public static final String REFERENCE_ID = "reference_id";

    public static class ChatDefinitions
    {
        public static final String CHAT_ID = "chat_id";
        public static final String FROM_ID = "from_id";
        public static final String TO_ID = "to_id";
        /**
         * Partner names are read from the sender's fields, as the "from_" keys show.
         */
        public static final String CHAT_PARTNER_FIRSTNAME = "from_firstname";
        public static final String CHAT_PARTNER_LASTNAME = "from_lastname";
    }

    public static class BeaconDefinitions
    {
        /**
         * Same literals as the beacon extra keys in IntentDefinitions.Beacon.
         */
        public static final String BEACON_STATE = "beacon_state";
        public static final String BEACON_HINT_ID = "beacon_hint_id";
    }

    public static class CustomExtra
    {
        public static final String EXTRA_JSON_TYPE = "extra_json_type";

    }
}
