/*
 * Started service that clears the news or the chat notification result list, chosen by the
 * intent's action, on a fresh worker thread and then stops itself. onStartCommand keeps the intent
 * in a static field that the worker thread reads, and cleaned() ends the service once the work is
 * done. Binding returns a LocalBinder that hands out this service instance.
 */
package net.caldetra.mea.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import net.caldetra.mea.constants.IntentDefinitions;
import net.caldetra.mea.controll.manager.MeaSystemNotificationManager;
import net.caldetra.mea.util.Log;

public class CleanUpService extends Service implements CleanUpNotifier {
    private static final String TAG = CleanUpService.class.getSimpleName();
    private final IBinder mBinder = new LocalBinder();
    private static Intent intent;


    public class LocalBinder extends Binder {
        CleanUpService getService() {
            // Return this service instance so clients can call its public methods
            return CleanUpService.this;
        }
    }

    @Override
    public void cleaned() {
        Log.d(TAG, "--- clean up service done ---");
        stopSelf();
    }


    @WorkerThread
    private synchronized void clean() {
        if (intent.getAction().equals(IntentDefinitions.CleanUp.NEWS_NOTIFICATION_ACTION)) {
            Log.d(TAG, "clean news notification");
            MeaSystemNotificationManager.clearNewsNotificationResultList();
        }
        if (intent.getAction().equals(IntentDefinitions.CleanUp.CHAT_NOTIFICATION_ACTION)) {
            Log.d(TAG, "clean chat notification");
            MeaSystemNotificationManager.clearChatNotificationResultList();
        }

        cleaned();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "--- start clean up ---");
        //check action
        if (intent.getAction() == null || intent.getAction().isEmpty()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        CleanUpService.intent = intent;

        //start clean up thread
        new Thread(new Runnable() {       // start new thread for the clean up process
            @Override
            public void run() {
                clean();
            }
        }).start();

        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
