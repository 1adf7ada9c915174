/*
 * Receives each Firebase push message and hands it, with this service as context and the splash
 * activity class, to the shared push notifications toolbox.
 */
package com.dordetro.universityofkansas;

import com.peldano.util.PushNotificationsToolbox;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class UniversityofkansasFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "UniversityofkansasFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        PushNotificationsToolbox.handleIncomingMessage(UniversityofkansasSplashActivity.class, this, remoteMessage);
    }
}
