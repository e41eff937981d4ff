/*
 * Notifier that keeps one status notification for the timer service. showTime formats milliseconds
 * as HH:MM:SS followed by the current suffix, and showResource shows a string resource; both post
 * under id 1. startForeground uses the same id, so later posts update the foreground notification.
 * createChannel must run before posting on Android O and later, because the builder names the
 * SEQUITIMER channel; it creates the channel only when it is missing. isInCall reports the phone's
 * call state so TimerService can avoid bringing up the screen during a call.
 */
package com.ellevia.sequitimer.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ellevia.sequitimer.R;
import com.ellevia.sequitimer.SequiTimerActivity;

import java.util.Locale;

public class NotificationHelper
    implements Notifier {

    private NotificationManager notificationManager;
    private Context context;
    /**
     * Text shown after the time; TimerService sets it to the running item's title. Because it
     * starts empty, the text at first ends in a space.
     */
    private String suffix = "";
    private TelephonyManager telephony;

    /**
     * Example: 3723500 ms gives hours 1, rest 123500, mins 2 and secs 3, so with suffix "Run" the
     * text is "01:02:03 Run". Leftover milliseconds are dropped, and %02d only sets a minimum
     * width, so 100 hours shows as 100.
     */
    private String formatTime(long millis) {
        long hours = (millis / 3600000L);
        long rest = (millis -
                (3600000L * hours));
        long mins = (rest / 60000L);
        long secs = ((rest -
                (60000L * mins)) /
                1000L);

        return String.format(
            Locale.ENGLISH,
            "%02d:%02d:%02d %s",
            hours,
            mins,
            secs,
            suffix);
    }

    /**
     * show posts with the literal id 1 as well, so these must match for posts to update the
     * foreground notification.
     */
    private int getNotificationId() {
        return 1;
    }

    private Notification buildNotification(CharSequence text) {
        // The PendingIntent to launch our activity if the user selects
        // this notification
        Intent intent =
                new Intent(context,
                        SequiTimerActivity.class);

        PendingIntent contentIntent = PendingIntent.
                getActivity(context, 1, intent, 0);

        // Uses the application context and the SEQUITIMER channel id that createChannel registers.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(
                        context.getApplicationContext(),
                        "SEQUITIMER");

        builder.setContentTitle(context.getText(R.string.app_name));
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.ic_notify);
        builder.setContentIntent(contentIntent);
        return builder.build();
    }

    public void cancelAll() {
        notificationManager.cancelAll();
    }

    NotificationHelper(Context context) {
        notificationManager = (NotificationManager) context.
                getSystemService(
                        Context.NOTIFICATION_SERVICE);
        telephony = (TelephonyManager) context.
            getSystemService(Context.TELEPHONY_SERVICE);
        this.context = context;
        Log.d(NotificationHelper.class.getSimpleName(),
                "Constructing");
    }

    public void showResource(int string) {
        show(context.getString(string));
    }

    public void showTime(long time) {
        show(formatTime(time));
    }

    public void startForeground(Service service) {
        // Starts in the foreground with a zeroed time until the first redraw tick replaces it.
        service.startForeground(getNotificationId(),
                buildNotification("00:00:00"));
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void show(String text) {
        Notification notification = buildNotification(text);
        notificationManager.notify(1,
                notification);
    }

    public boolean isInCall() {
        // A ringing or off-hook phone counts as in a call; false when no TelephonyManager was
        // obtained.
        return (telephony != null) && (telephony.getCallState() != TelephonyManager.CALL_STATE_IDLE);
    }

    public void createChannel() {
        // Notification channels exist only from Android O, so earlier versions skip this.
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    notificationManager.
                            getNotificationChannel(
                                    "SEQUITIMER");
            // Looked up first, so repeated calls leave an existing channel and its user settings
            // untouched; low importance keeps the updates silent.
            if (channel == null) {
                channel = new NotificationChannel(
                        "SEQUITIMER",
                        context.getString(
                                R.string.app_name),
                        NotificationManager.IMPORTANCE_LOW);
                notificationManager.
                        createNotificationChannel(
                                channel);
            }
        }
    }

    public void stopForeground(Service service, boolean b) {
        // With b true the notification is removed along with the foreground state.
        service.stopForeground(b);
    }
}
