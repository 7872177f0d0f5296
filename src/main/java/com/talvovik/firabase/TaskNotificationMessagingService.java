/*
 * Reads fields from each Firebase data message and posts a notification that opens
 * DashboardActivity with title, description and image path as extras. onMessageReceived posts text
 * notifications itself and hands image messages to an AsyncTask: its background step fetches the
 * bitmap and its onPostExecute posts the notification. On Android O and up both paths post through
 * channel my_channel_01 and set vibration and the optional bundled sound on that channel; below O
 * they set them on the notification. After posting, each path sends an ordered broadcast, and the
 * two paths use different action strings.
 */
package com.talvovik.firabase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talvovik.DashboardActivity;
import com.talvovik.R;
import com.talvovik.netutils.GlobleElement;
import com.talvovik.netutils.MyPreferences;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * Turns data-message payloads into notifications. With an image_path, the image is downloaded
 * first and shown in big-picture style. Firebase hands new tokens to this same service, which
 * keeps them as MyFirebaseInstanceIDService does.
 */
public class TaskNotificationMessagingService extends MyFirebaseInstanceIDService {


    private static final String TAG = "MyFirebaseMsgService";
    /**
     * The fields of the latest message; each picture task keeps its own sound flag and image
     * path from when it was started.
     */
    String notification_sound = "0";
    String image_path = "";
    String item_id = "";
    String item_type = "";
    String type = "";


    /**
     * Declaring this field again shadows the one in MyFirebaseInstanceIDService, so the
     * preferences object made in onNewToken and the one made here are separate fields.
     */
    MyPreferences myPreferences;

    /**
     * Only the data map is read, never a notification payload. The whole body sits in one try, so
     * any exception is printed and that message gets no notification and no broadcast.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {
            Log.d(TAG, "From: " + remoteMessage.getFrom());
            myPreferences = new MyPreferences(TaskNotificationMessagingService.this);

            String user_id = remoteMessage.getData().get("user_id");
            item_type = remoteMessage.getData().get("item_type");
            item_id = remoteMessage.getData().get("item_id");
            String title = remoteMessage.getData().get("title");
            String description = remoteMessage.getData().get("description");
            type = remoteMessage.getData().get("type");
            // Only the exact string "1" turns on the bundled sound; any other value posts without
            // it.
            notification_sound = remoteMessage.getData().get("notification_sound");
            try {
                image_path = remoteMessage.getData().get("image_path");
            } catch (Exception e) {
                e.printStackTrace();
                image_path = "";
            }
            // A missing or empty image_path takes the text path below; anything else is treated as
            // a URL and goes to the picture task.
            if (image_path == null || image_path.equals("")) {
                // nextInt(max - min + 1) is nextInt(15), which gives 0 to 14, so adding 65 yields
                // an id from 65 to 79 inclusive.
                int min = 65;
                int max = 79;
                Random r = new Random();
                int notificationId = r.nextInt(max - min + 1) + min;
                // An android.resource URI built from the package name and the raw resource id lets
                // the channel or builder play the bundled file.
                Uri notisound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_sound);
                Notification notification = null;
                AudioAttributes att = null;

                // The activity gets the message title, description and image path as extras,
                // alongside the fixed type and notification markers.
                Intent intent = new Intent(TaskNotificationMessagingService.this, DashboardActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("notification", "1");
                intent.putExtra("title", title);
                intent.putExtra("desc", description);
                intent.putExtra("image", image_path);
                // The two flags are OR-ed onto whatever flags the intent already has rather than
                // replacing them.
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PendingIntent resultPendingIntent;

                // With FLAG_UPDATE_CURRENT, a live PendingIntent for the same intent and request
                // code has its extras replaced. Ids come from only 15 values, so two messages that
                // both draw, say, 70 share one PendingIntent carrying the later extras, and the
                // later notify replaces the earlier notification.
                resultPendingIntent = PendingIntent.getActivity(this, notificationId,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // The launcher bitmap is used as the large icon only in the O branch.
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    String CHANNEL_ID = "my_channel_01";
                    // Concatenating with "" turns a null title into the text "null" and turns the
                    // fromHtml result into a plain String. Newlines become <br> first because the
                    // text is then read as HTML, where raw newlines count as whitespace.
                    notification = new Notification.Builder(TaskNotificationMessagingService.this)
                            .setContentTitle("" + GlobleElement.fromHtml("" + title))
                            .setContentText("" + GlobleElement.fromHtml("" + description.replaceAll("\n", "<br>")))
                            .setContentIntent(resultPendingIntent)
                            .setSmallIcon(R.drawable.notifictaion).setLargeIcon(icon)
                            .setChannelId(CHANNEL_ID)
                            .setAutoCancel(true)
                            .build();
                    // Importance high lets the notification make sound and show prominently,
                    // subject to the user's settings for this channel.
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Melody", NotificationManager.IMPORTANCE_HIGH);
                    long[] pattern = new long[]{400, 400, 400, 400, 400};
                    notificationChannel.setVibrationPattern(pattern);
                    // Creating a channel whose id already exists keeps its original sound and
                    // vibration settings. So this sound choice only takes effect the first time
                    // my_channel_01 is created, by either path.
                    if (notification_sound.equals("1")) {
                        att = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build();
                        notificationChannel.setSound(notisound, att);
                    }
                    // The channel must exist before notify, since on O and up a notification
                    // posted to an unknown channel is not shown.
                    notificationManager.createNotificationChannel(notificationChannel);
                    notificationManager.notify(notificationId, notification);
                } else if (notification_sound.equals("1")) {
                    notification = new Notification.Builder(this)
                            .setContentTitle("" + GlobleElement.fromHtml("" + title))
                            .setContentText("" + GlobleElement.fromHtml("" + description.replaceAll("\n", "<br>")))
                            .setContentIntent(resultPendingIntent)
                            .setSmallIcon(R.drawable.notifictaion)
                            .setSound(notisound)
                            .setVibrate(new long[]{400, 400, 400, 400, 400})
                            .setAutoCancel(true)
                            .build();
                    NotificationManagerCompat.from(this).notify(notificationId, notification);
                } else {
                    notification = new Notification.Builder(this)
                            .setContentTitle("" + GlobleElement.fromHtml("" + title))
                            .setContentText("" + GlobleElement.fromHtml("" + description.replaceAll("\n", "<br>")))
                            .setContentIntent(resultPendingIntent)
                            .setSmallIcon(R.drawable.notifictaion)
                            .setVibrate(new long[]{400, 400, 400, 400, 400})
                            .setAutoCancel(true)
                            .build();
                    NotificationManagerCompat.from(this).notify(notificationId, notification);
                }
                // Any receiver registered for this action may receive it, since no permission is
                // given. The picture path uses a different action, so a receiver must listen for
                // both to hear about every message.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.ltsonline.onMessageReceived");
                sendOrderedBroadcast(broadcastIntent, null);
            } else {
                // Returns at once; the notification appears only after the image download
                // finishes.
                showPictureNotification(image_path, title, description);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Concatenating with "" passes a null title or description on as the text "null" instead of
     * null.
     */
    public void showPictureNotification(String image_path, String title, String description) {
        new generatePictureStyleNotification(TaskNotificationMessagingService.this, "" + title, "" + description, "" + image_path).execute();

    }

    /**
     * As an inner class, the task calls the service's getSystemService, getResources and
     * getPackageName directly.
     */
    public class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {

        private Context mContext;
        private String title, desc;
        private String imageUrl;
        private String notification_sound = TaskNotificationMessagingService.this.notification_sound;

        public generatePictureStyleNotification(Context context, String title, String desc, String imageUrl) {
            super();
            this.mContext = context;
            this.title = title;
            this.desc = desc;
            this.imageUrl = imageUrl;
        }

        /**
         * The URL comes from the constructor, not from execute's params. The result is null when
         * the connection or read throws, or when decodeStream cannot decode the data.
         */
        @Override
        protected Bitmap doInBackground(String... params) {

            Bitmap bitmap = null;
            try {
                URL url = new URL(this.imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                Log.e("=>>", "" + e.getLocalizedMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Runs on the main thread after the download and builds the same kind of notification as
         * the text path, plus a big-picture style showing the fetched bitmap.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            try {
                Notification notification = null;

                // This manager is used only in the branches below O; the O branch fetches its own
                // at the next use.
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                Intent intent = new Intent(TaskNotificationMessagingService.this, DashboardActivity.class);
                intent.putExtra("type", "2");
                intent.putExtra("notification", "1");
                intent.putExtra("title", title);
                intent.putExtra("desc", desc);
                intent.putExtra("image", imageUrl);
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                Uri notisound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_sound);
                AudioAttributes att = null;
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                int min = 65;
                int max = 79;
                Random r = new Random();
                int notificationId = r.nextInt(max - min + 1) + min;
                // The notification id is also the request code, as for text notifications, so
                // FLAG_UPDATE_CURRENT does not give an older notification the newer extras.
                PendingIntent resultPendingIntent = PendingIntent.getActivity(TaskNotificationMessagingService.this, notificationId,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Uses the same channel id, name and vibration pattern as the text path, so
                // whichever path creates the channel first fixes its sound.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager channelNotificationManager = (NotificationManager) TaskNotificationMessagingService.this.getSystemService(Context.NOTIFICATION_SERVICE);
                    String CHANNEL_ID = "my_channel_01";
                    notification = new Notification.Builder(TaskNotificationMessagingService.this)
                            .setContentTitle("" + GlobleElement.fromHtml("" + title))
                            .setContentText("" + GlobleElement.fromHtml("" + desc.replaceAll("\n", "<br>")))
                            .setContentIntent(resultPendingIntent)
                            .setSmallIcon(R.drawable.notifictaion)
                            .setStyle(new Notification.BigPictureStyle().bigPicture(result))
                            .setLargeIcon(icon)
                            .setChannelId(CHANNEL_ID)
                            .setAutoCancel(true)
                            .build();
                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Melody", NotificationManager.IMPORTANCE_HIGH);
                    long[] pattern = new long[]{400, 400, 400, 400, 400};
                    notificationChannel.setVibrationPattern(pattern);
                    if (notification_sound.equals("1")) {
                        att = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build();
                        notificationChannel.setSound(notisound, att);
                    }
                    channelNotificationManager.createNotificationChannel(notificationChannel);
                    channelNotificationManager.notify(notificationId, notification);
                } else if (notification_sound.equals("1")) {
                    // The channel id given to the compat builder is the notification id as text;
                    // below O channel ids are ignored.
                    notificationManager.notify(notificationId, new NotificationCompat.Builder(TaskNotificationMessagingService.this, "" + notificationId)
                            .setContentTitle(title)
                            .setContentText(GlobleElement.fromHtml(desc))
                            .setAutoCancel(true)
                            .setVibrate(new long[]{400, 400, 400, 400, 400})
                            .setSound(notisound)
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(result))
                            .setContentIntent(resultPendingIntent)
                            .setSmallIcon(R.drawable.notifictaion)
                            .build());
                } else {

                    // Without sound, this branch also shows the downloaded bitmap as the large
                    // icon, while the sound branch sets no large icon.
                    notificationManager.notify(notificationId, new NotificationCompat.Builder(TaskNotificationMessagingService.this, "" + notificationId)
                            .setContentTitle(title)
                            .setContentText(GlobleElement.fromHtml(desc))
                            .setAutoCancel(true)
                            .setLargeIcon(result)
                            .setVibrate(new long[]{400, 400, 400, 400, 400})
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(result))
                            .setContentIntent(resultPendingIntent)
                            .setSmallIcon(R.drawable.notifictaion)
                            .build());

                }

                // This action differs from the one the text path sends, so receivers of one do not
                // get the other.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.talvovik.onMessageReceived");
                sendOrderedBroadcast(broadcastIntent, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
