// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging), to which Google's
// servers deliver pushes. A push arrives here as a start intent whose extras are the message; as with the
// real service, onMessageReceived runs on a background thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {
    private final Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        executor.execute(() -> onMessageReceived(new RemoteMessage(intent.getExtras())));
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
