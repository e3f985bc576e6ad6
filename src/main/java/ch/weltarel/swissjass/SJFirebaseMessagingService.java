/*
 * Turns incoming data messages into system notifications. onMessageReceived reads the message
 * text, url, package name and game type from the data map and picks one of two builders. An empty
 * url means an invitation, which opens SettingsActivity with the game type. A non-empty url means
 * a link notification, which opens that url in a viewer. Both builders post with notification id
 * 0, so a new notification replaces the one still showing.
 */
package ch.weltarel.swissjass;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class SJFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String message = remoteMessage.getData().get("message");
        String message_en = remoteMessage.getData().get("message_en");
        String message_fr = remoteMessage.getData().get("message_fr");
        String url = remoteMessage.getData().get("url");
        String packageName = remoteMessage.getData().get("package_name");
        String gameType = remoteMessage.getData().get("game_type");

        // The url key decides the kind of notification: without it the message is dropped, an
        // empty url means an invitation, and any other value means a link.
        if(url != null) {
            if (url.equalsIgnoreCase("")) {
                generateInviteNotification(getApplicationContext(), message, gameType);
            } else {
                generateNotification(getApplicationContext(), message, message_en, message_fr, url, packageName);
            }
        }
    }

    private static void generateInviteNotification(Context context, String message, String gameType)
    {
        // Invitations are shown only while the showInviteNotification preference is on, and an
        // unset preference counts as on.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showInviteNotification", true)) {
            long when = System.currentTimeMillis();

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.icon_gcm)
                            .setContentTitle("SwissJass")
                            .setContentText(message)
                            .setWhen(when)
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_VIBRATE);

            Notification notification = mBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            Intent resultIntent = new Intent(context, SettingsActivity.class);
            if (gameType != null) {
                // gameType must be a decimal integer string. Anything else throws
                // NumberFormatException, and no notification is shown.
                resultIntent.putExtra("GameType", Integer.valueOf(gameType));
            }
            resultIntent.putExtra("GCMNotification", true);
            // CLEAR_TOP with SINGLE_TOP reuses a running SettingsActivity instead of stacking
            // another copy.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The stack builder places SettingsActivity's declared parent activities beneath it,
            // so Back from the opened screen leads into the app.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(SettingsActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
            // extras with those of the newest notification.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Fixed id 0 means each invitation replaces the previous notification.
            mNotificationManager.notify(0, mBuilder.build());
        }
    }

    private static void generateNotification(Context context, String message, String message_en, String message_fr, String url, String packageName)
    {
        // A link notification is shown only when package_name equals this app's package, ignoring
        // case. A missing package_name never matches.
        if (context.getPackageName().equalsIgnoreCase(packageName)) {
            long when = System.currentTimeMillis();

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.icon_gcm)
                            .setContentTitle("SwissJass")
                            .setContentText(message)
                            .setWhen(when)
                            .setAutoCancel(true)
                            .setDefaults(Notification.DEFAULT_VIBRATE);

            Notification notification = mBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            Intent resultIntent = new Intent(Intent.ACTION_VIEW);
            // The url is opened with ACTION_VIEW, so any installed app that handles it may open
            // it.
            resultIntent.setData(Uri.parse(url));
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // SettingsActivity's parent stack is placed under the viewer intent.
            stackBuilder.addParentStack(SettingsActivity.class);
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // This shares id 0 with invitations, so a link notification and an invitation replace
            // each other.
            mNotificationManager.notify(0, mBuilder.build());
        }
    }
}
