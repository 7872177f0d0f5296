/*
 * A started-only service with two outcomes chosen by the start intent's action. The foreground
 * action creates a low-importance channel on API 26+ and posts an ongoing notification through
 * startForeground. Any other start, including a null intent, removes the notification and stops
 * the service. Callers control its lifetime entirely through these start requests.
 */
package com.talvovik;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Runs in the foreground with a small ongoing notification while it is started with the action
 * "action.startforeground"; any other start takes it out of the foreground and stops it.
 */
public class NotificationService extends Service {

    /**
     * Callers must set exactly this string as the Intent action. Any other action stops the
     * service.
     */
    public static final String ACTION_START_FOREGROUND = "action.startforeground";
    private static final String CHANNEL_ID = "melody_foreground";
    /**
     * A fixed id means repeated foreground starts replace the same notification instead of adding
     * new ones.
     */
    private static final int NOTIFICATION_ID = 101;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_START_FOREGROUND.equals(intent.getAction())) {
            // Notification channels exist only from Android O (API 26) on. Creating a channel
            // again with the same id does not duplicate it, so this is safe to run on every start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Melody",
                        NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(channel);
            }
            // setOngoing keeps the user from swiping the notification away while the service is in
            // the foreground.
            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("Melody")
                    .setContentText("Melody is running")
                    .setSmallIcon(R.drawable.notifictaion)
                    .setOngoing(true)
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        } else {
            // Passing true also removes the notification posted by startForeground.
            stopForeground(true);
            stopSelf();
        }
        // If the process is killed, the system does not recreate the service until another
        // explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is controlled only through start requests.
        return null;
    }
}
