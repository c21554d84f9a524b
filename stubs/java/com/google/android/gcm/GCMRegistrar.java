// Stand-in for the legacy GCM client (gcm.jar: com.google.android.gcm.GCMRegistrar): registering makes a local registration id and answers with the REGISTRATION broadcast to the app's receiver, as Google's service would; ids and flags live in SharedPreferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.UUID;

public final class GCMRegistrar {
    static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * Sender ids are ignored, and a stored id is reused instead of asking Google's servers, which
     * the library always contacts.
     */
    public static void register(Context context, String... senderIds) {
        String registrationId = getRegistrationId(context);
        if (registrationId.isEmpty()) {
            registrationId = "standin-" + UUID.randomUUID();
        }
        Intent intent = new Intent(INTENT_REGISTRATION);
        intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        sendToApp(context, intent);
    }

    public static void unregister(Context context) {
        Intent intent = new Intent(INTENT_REGISTRATION);
        intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
        sendToApp(context, intent);
    }

    /**
     * The library also clears the stored id after the app's version changes; this stub returns it
     * regardless.
     */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).apply();
    }

    static void setRegistrationId(Context context, String registrationId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).apply();
    }

    // Sends the answer to each receiver of the app that handles it (the manifest's GCM receiver)
    private static void sendToApp(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            context.sendBroadcast(new Intent(intent).setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name));
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
