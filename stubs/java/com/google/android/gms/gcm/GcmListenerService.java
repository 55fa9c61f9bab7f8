// Stand-in for the Google Cloud Messaging library's GcmListenerService. It does nothing beyond
// handing a delivered message's extras to onMessageReceived (the sender taken from the "from"
// extra) and then stopping itself.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any intent with extras becomes a message; the library delivers only received-message
        // intents.
        if (intent != null && intent.getExtras() != null) {
            Bundle data = intent.getExtras();
            onMessageReceived(data.getString("from"), data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
