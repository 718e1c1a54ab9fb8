/*
 * Handles incoming push messages by appending each one to a static running transcript and posting
 * the whole transcript as a notification that opens MainActivity. Each message line is prefixed
 * with ">> ". A push without a "message" key replaces the transcript with one generic line naming
 * the app. Because the notification id is fixed, every push updates the same notification rather
 * than adding a new one.
 */
package com.quarovan;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

public class GCMPushReceiverService extends GcmListenerService {
    /**
     * Shared across calls and not cleared in this class, so it grows with each push; pushes "hi"
     * then "ok" give ">> hi\n>> ok".
     */
    public static String message = "";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        if (data.containsKey("message")) {
            // The empty check keeps the first line from starting with a newline.
            if (message.equals(""))
                message = ">> " + data.getString("message");
            else
                message = message + "\n" + ">> " + data.getString("message");
        } else
            message = "New Chat Message From " + getString(R.string.app_name);

        sendNotification(message);
    }

    private void sendNotification(String message) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("isFromNotification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once; the isFromNotification extra
        // lets MainActivity tell this launch apart from a normal start.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri soundUrl = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder noBuilder = new NotificationCompat.Builder(this)
                .setAutoCancel(false)
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setSound(soundUrl, -1)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher_notification))
                .setSmallIcon(R.drawable.ic_launcher_notification)
                .setContentText(message);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(this.NOTIFICATION_SERVICE);
        // The fixed id 0 replaces any earlier notification from this service, which is why the
        // full accumulated transcript is shown rather than only the latest message.
        mNotificationManager.notify(0, noBuilder.build());
    }
}
