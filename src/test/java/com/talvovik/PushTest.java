/*
 * Drives the app's messaging service directly with built remote messages and checks the
 * notifications it posts through Robolectric's shadow notification manager. It then replays each
 * notification's content intent into DashboardActivity and checks the dialog that opens.
 * messagingService finds the service class through the manifest's messaging-event filter, so the
 * tests follow whichever class the manifest names. post waits for exactly one notification and
 * returns it, and open starts that notification's saved intent and finds the dialog that holds the
 * notification image view. The pictures field holds a local HTTP server, which servePicture starts
 * and stopPictures stops after each test.
 */
package com.talvovik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.talvovik.netutils.MyPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/** Jobs 25-26: a push message shows a notification that opens the dashboard's dialog; a new token is kept. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Set by servePicture and stays null in tests that serve no picture, which is why stopPictures
     * checks it first.
     */
    HttpServer pictures;

    /**
     * Runs after every test, pass or fail, so the server's port and thread don't outlive the test;
     * stop(0) closes it without waiting for open exchanges.
     */
    @After
    public void stopPictures() {
        if (pictures != null) pictures.stop(0);
    }

    @Test
    public void textMessageShowsNotificationWithAppSoundAndOpensDialog() throws Exception {
        Host.prepare();
        // notification_sound "1" selects the app's own raw sound, and the description carries HTML
        // bold tags that the notification and the dialog must both show stripped, as "Ten new
        // tracks".
        Notification notification = post(new RemoteMessage.Builder("1@fcm.googleapis.com")
                .addData("title", "New songs").addData("description", "Ten <b>new</b> tracks")
                .addData("notification_sound", "1").build());

        assertEquals("my_channel_01", notification.getChannelId());
        assertEquals("New songs", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ten new tracks", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The sound is read from the channel rather than the notification, because on
        // channel-based Android versions the channel owns the sound.
        Uri sound = manager().getNotificationChannel("my_channel_01").getSound();
        assertEquals("android.resource://com.talvovik/2131755010", sound.toString());
        // The raw id is checked twice: the channel uri embeds it, and the app's resources must
        // resolve it to raw/notification_sound, so a renumbered resource fails here.
        Context app = RuntimeEnvironment.getApplication();
        assertEquals("raw/notification_sound", app.getResources().getResourceTypeName(2131755010)
                + "/" + app.getResources().getResourceEntryName(2131755010));

        View dialog = open(notification);
        assertEquals("New songs", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Ten new tracks", ((TextView) dialog.findViewById(R.id.desc)).getText().toString());
        // A message without image_path leaves the dialog's picture view gone.
        assertEquals(View.GONE, dialog.findViewById(R.id.notification_img).getVisibility());
    }

    @Test
    public void pictureMessageShowsDownloadedPictureInNotificationAndDialog() throws Exception {
        Host.prepare();
        // 64 by 32 is not square, so swapped width and height would fail the size checks below.
        String url = servePicture(64, 32);
        Notification notification = post(new RemoteMessage.Builder("1@fcm.googleapis.com")
                .addData("title", "Concert").addData("description", "Tonight")
                .addData("notification_sound", "0").addData("image_path", url).build());

        assertEquals("my_channel_01", notification.getChannelId());
        // The picture is downloaded from the local server and stored in the big-picture extra at
        // its served size.
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(64, picture.getWidth());
        assertEquals(32, picture.getHeight());
        // notification_sound "0" leaves the channel on the system default notification sound.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, manager().getNotificationChannel("my_channel_01").getSound());

        View dialog = open(notification);
        assertEquals("Concert", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Tonight", ((TextView) dialog.findViewById(R.id.desc)).getText().toString());
        ImageView image = dialog.findViewById(R.id.notification_img);
        // The dialog loads its picture asynchronously, so the test waits for a drawable instead of
        // checking once.
        Host.waitFor(() -> image.getDrawable() != null);
    }

    @Test
    public void newTokenStoresTheHandedToken() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the static Firebase instances first makes getInstance below build new ones
        // bound to this test's application.
        FirebaseInstanceId.clearInstancesForTest();
        FirebaseApp.clearInstancesForTest();
        Host.prepare();
        FirebaseInstanceId.getInstance();
        // The token Play services would have issued, where FirebaseInstanceId keeps it.
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // commit rather than apply writes the entry synchronously, so it is in place before
        // onNewToken runs; the value records the current app version and time.
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*", "{\"token\":\"tok-26\",\"appVersion\":\""
                        + version + "\",\"timestamp\":" + System.currentTimeMillis() + "}").commit();

        // Each call builds a new service; the second token must overwrite the first in
        // MyPreferences rather than sit beside it.
        messagingService().onNewToken("tok-26");
        assertEquals("tok-26", new MyPreferences(app).getPreferences(MyPreferences.refreshedToken));
        messagingService().onNewToken("tok-27");
        assertEquals("tok-27", new MyPreferences(app).getPreferences(MyPreferences.refreshedToken));
    }

    @Test
    public void eachPictureNotificationOpensItsOwnMessage() throws Exception {
        Host.prepare();
        String url = servePicture(8, 8);
        // One service instance handles both messages so both posts come from the same object.
        FirebaseMessagingService service = messagingService();
        do { // ids are random in 65..79: a repeat replaces the first notification, so try again
            // Clears the previous attempt's notifications so the size check below counts only this
            // round.
            manager().cancelAll();
            for (String title : new String[]{"First", "Second"}) {
                service.onMessageReceived(new RemoteMessage.Builder("1@fcm.googleapis.com").addData("title", title)
                        .addData("description", "d").addData("notification_sound", "0").addData("image_path", url).build());
            }
            // Picture downloads make posting asynchronous, so each round waits until the second
            // message's notification has appeared before counting.
            Host.waitFor(() -> notifications().getAllNotifications().stream().anyMatch(n -> title(n).equals("Second")));
        } while (notifications().size() < 2);
        // Each notification's saved content intent must carry its own title, so a reused pending
        // intent would show both notifications with the same extra.
        for (Notification n : notifications().getAllNotifications()) {
            assertEquals(title(n), shadowOf(n.contentIntent).getSavedIntent().getStringExtra("title"));
        }
    }

    static String title(Notification n) {
        // Reads the title extra as plain text; a notification without a title makes this throw.
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    /** Hands the message to the service the manifest routes the messaging event to; returns what it posted. */
    Notification post(RemoteMessage message) throws Exception {
        // Picture messages post only after the download, so the wait runs until exactly one
        // notification exists before it is returned.
        messagingService().onMessageReceived(message);
        Host.waitFor(() -> notifications().size() == 1);
        return notifications().getAllNotifications().get(0);
    }

    /** The service that the manifest routes Firebase's messaging event (messages and new tokens) to. */
    FirebaseMessagingService messagingService() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The action is resolved within this package only, so the class name comes from the app's
        // merged manifest.
        String name = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT")
                .setPackage(app.getPackageName()), 0).serviceInfo.name;
        Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
        // create() runs the service's onCreate; the cast holds only if the manifest's class
        // extends FirebaseMessagingService.
        return (FirebaseMessagingService) Robolectric.buildService(type).create().get();
    }

    /** Taps the notification: starts what its content intent holds and returns the dialog shown there. */
    View open(Notification notification) {
        // The shadow exposes the intent the pending intent wraps, so the tap is replayed by
        // starting that intent directly.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        // The dashboard may show other dialogs too, so the notification dialog is picked out by
        // its image view and the first match wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.notification_img) != null) return dialog.getWindow().getDecorView();
        }
        throw new AssertionError("no notification dialog");
    }

    NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    /** Serves a PNG of the given size from 127.0.0.1 and returns its address. */
    String servePicture(int width, int height) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 asks the system for any free port, read back below for the url; backlog 0 uses
        // the default.
        pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request to the path gets the same bytes, so repeated downloads see the same
        // picture.
        pictures.createContext("/p.png", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            // The exact length is sent because the whole PNG is already in memory.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        pictures.start();
        return "http://127.0.0.1:" + pictures.getAddress().getPort() + "/p.png";
    }
}
