/*
 * Stand-in for Google Cloud Messaging's GcmListenerService (Google's push service is not rebuilt
 * here): a Service that hands each push message, delivered as a RECEIVE intent whose extras are
 * the message's data, to onMessageReceived.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This delivers every non-null intent on the main thread, whereas the library calls
        // onMessageReceived on a background thread.
        if (intent != null) {
            Bundle data = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            onMessageReceived(data.getString("from"), data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
    }
}
