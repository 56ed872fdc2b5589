/*
 * Turns incoming push messages into tapped-through system notifications and keeps the registration
 * token. onMessageReceived builds a subject, body and click action, first from the notification
 * payload and then from the data payload, and passes them to showNotification. It also leaves them
 * in static fields here and in CompanyInfo. onNewToken keeps the token in a static field and hands
 * it to saveTokenIfMissing, which writes it to PrefStore.
 */
package com.fenralin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.dashboard.PrefStore;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Set on every onNewToken call, whether or not saveTokenIfMissing persists it.
     */
    public static String token ="";
    /**
     * Static, so the value outlives a single message; onMessageReceived's data-payload check sees
     * whatever an earlier message left here.
     */
    public static String notificationTitle;
    public static String notificationBody;
    private void showNotification(String title, String body, String clickAction) {


        Log.d("tomas FB Notice", "" + body);
        Log.d("tomas FB Sub", "" + title);

        // Only the exact action "COMPANYINFO1" builds an implicit intent. The default
        // "COMPANYINFO" and a null click action both fall to the explicit CompanyInfo intent,
        // because equals is called on the literal.
        Intent intent;
        if("COMPANYINFO1".equals(clickAction))
        {

            intent = new Intent(clickAction);
        }
        else
        {

            intent = new Intent(this, CompanyInfo.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The value lies between 0 and 543253 and serves as both request code and notification id.
        // Distinct request codes keep each PendingIntent, with its own extras, from being updated
        // by FLAG_UPDATE_CURRENT, and distinct ids stop a new notification from replacing an older
        // one.
        int random = new Random().nextInt(543254);

        // setFlags replaces the CLEAR_TOP added above, so the line below re-adds it, leaving
        // NEW_TASK plus CLEAR_TOP.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("body", body);
        intent.putExtra("title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, random /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.notification_channel_name);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.notification)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent);


        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every notification; recreating a channel with an existing id does not change
            // its importance.
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(random /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Replaced with a fresh PrefStore on each saveTokenIfMissing call.
     */
    PrefStore store;
    // Stores the new token only when it looks valid and no value of at least 5 characters is saved yet.
    private void saveTokenIfMissing(String token) {
        store = new PrefStore(this);
        // Strictly greater than 5, so a 5-character token counts as invalid while a 5-character
        // member id counts as saved.
        boolean tokenValid = token.length()>5 ;
        boolean memberIdSaved = store.getMemberId().length() >=5;

        // The single & evaluates both sides, so getMemberId is always read.
        if (tokenValid & (!memberIdSaved)) {
            store.setFbToken(token);
        }

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String message = "";
        String subject = "";
        // Default used when there is no notification payload; a notification payload overwrites
        // it, possibly with null.
        String clickAction = "COMPANYINFO";

        super.onMessageReceived(remoteMessage);
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            notificationTitle = remoteMessage.getNotification().getTitle();
            notificationBody = remoteMessage.getNotification().getBody();
            // Handed to CompanyInfo through its static fields as well as through the intent extras
            // built in showNotification.
            CompanyInfo.companySubject = notificationTitle;
            CompanyInfo.companyNotice = notificationBody;

            message = remoteMessage.getNotification().getBody();
            subject = remoteMessage.getNotification().getTitle();
            remoteMessage.getNotification().getSound();
            clickAction = remoteMessage.getNotification().getClickAction();
            Log.d("tomas onMessageReceived ", "Msg"+message);
            Log.d("tomas onMessageReceived ", "Title"+subject);
            Log.d("tomas onMessageReceived ", "click_action"+clickAction);

        }
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            Log.d("tomas onMessageReceived1", "Message data payload: " + remoteMessage.getData());

            try {
                // The constructed object is discarded; only the loop below reads the data.
                new JSONObject(remoteMessage.getData());
                for (String key : remoteMessage.getData().keySet()) {
                    Log.d("tomas remoteMessageforg", key+":"+remoteMessage.getData().get(key));

                    // Data keys are read after the notification payload, so a data title or body
                    // wins over the notification's.
                    if (key.equals("title")) {
                        subject = remoteMessage.getData().get(key);
                    }
                    if (key.equals("body")) {
                        message = remoteMessage.getData().get(key);
                    }
                }
                // Fills the static fields only when no usable title is held. For example, a held
                // title "Hi" (2 characters) is replaced by the data subject "Meeting" (7
                // characters).
                if((notificationTitle == null || notificationTitle.length()<5)&&(subject.length()>=5))
                {
                    notificationTitle = subject;
                    notificationBody = message;
                }
            } catch (Exception e) {
                Log.d("tomas onMessageReceived1", "JSONException: " + e.getMessage());

                e.printStackTrace();
            }
        }

        // Reached for every message, even when neither payload was present and subject and message
        // are still empty.
        showNotification(subject,message,clickAction);

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        MyFirebaseMessagingService.token = token;
        Log.d("tomas", "Refreshed token received");
        saveTokenIfMissing(token);
    }
}
