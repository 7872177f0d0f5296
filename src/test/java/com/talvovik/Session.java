/*
 * Sets up what library and dashboard tests need before a screen opens: a logged-in user, the app's
 * database and a media store filled with rows. login adds a user to the backend that Host.prepare
 * returns and writes the matching values into MyPreferences, then builds the database. media
 * registers the Media provider under the media authority once per application, backed by an
 * in-memory SQLite database with audio and video tables. It then writes a small file to the Music
 * folder and inserts a row pointing at it. row forces a fixed-size layout so the RecyclerView has
 * view holders to hand back.
 */
package com.talvovik;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talvovik.backend.BackendServer;
import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.MyPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * What the library and dashboard tests share: a user of the backend stand-in logged in through
 * the app's preferences, the app's database, and the device's media store with rows a test makes.
 */
class Session {

    /** Adds a backend user and stores the login the way the app does; trial limit 5. */
    static BackendServer.User login(String paymentFlag, String trialCount) throws Exception {
        BackendServer backend = Host.prepare();
        // The nanosecond suffix keeps each user's email distinct across tests.
        BackendServer.User user = backend.addUser("Tester", "t" + System.nanoTime() + "@example.com", "secret1")
                .setPaymentFlag(paymentFlag).setTrialCount(trialCount).setEmailVerified("1");
        MyPreferences prefs = prefs();
        prefs.setPreferences(MyPreferences.id, user.id);
        prefs.setPreferences(MyPreferences.email, user.email);
        prefs.setPreferences(MyPreferences.unique_id, user.uniqueId);
        prefs.setPreferences(MyPreferences.paymentFlag, paymentFlag);
        prefs.setPreferences(MyPreferences.trial_count, trialCount);
        prefs.setPreferences(MyPreferences.Trail, "5");
        prefs.setPreferences(MyPreferences.expiry_flag, "0");
        // Builds the database so screens opened after login find it ready.
        database();
        return user;
    }

    static MyPreferences prefs() {
        return new MyPreferences(RuntimeEnvironment.getApplication());
    }

    /** The database as the splash screen makes it. */
    static DBHelper database() throws Exception {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // createDataBase is the step the splash screen performs; tests that skip the splash need
        // it before using DBHelper.
        db.createDataBase();
        return db;
    }

    /** A file in the shared Music folder. */
    static File file(String name) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name);
        // Creates the Music folder on first use; when it already exists mkdirs returns false,
        // which is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Sixteen zero bytes are written only so the file exists with some content.
            out.write(new byte[16]);
        }
        return file;
    }

    /** Adds a file and its media store row: kind "audio" or "video"; returns the row's uri. */
    static Uri media(String kind, String title, String album) throws Exception {
        // Robolectric gives each test a new application, so the store is rebuilt when the
        // application changes and rows from earlier tests don't carry over.
        if (Media.app != RuntimeEnvironment.getApplication()) {
            Media.app = RuntimeEnvironment.getApplication();
            // A null path makes an in-memory database that lasts only as long as this reference.
            Media.db = SQLiteDatabase.create(null);
            for (String table : new String[]{"audio", "video"}) {
                Media.db.execSQL("create table " + table + "(_id integer primary key, _data text, title text,"
                        + " album text, artist text)");
            }
            // Registers the provider under the authority media, matching the uris built below.
            Robolectric.setupContentProvider(Media.class, "media");
        }
        ContentValues row = new ContentValues();
        // The extension follows the kind, and _data holds the file's absolute path.
        row.put("_data", file(title + (kind.equals("audio") ? ".mp3" : ".mp4")).getAbsolutePath());
        row.put("title", title);
        row.put("album", album);
        row.put("artist", "Artist");
        long id = Media.db.insert(kind, null, row);
        return Uri.parse("content://media/external/" + kind + "/media/" + id);
    }

    /** Lays the list out and returns the row at the position. */
    static View row(RecyclerView list, int position) {
        // RecyclerView binds no view holders until measured and laid out; in the fixed 480 by 1600
        // px frame, rows beyond what fits have no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The device's media store: content://media/external/{audio|video}/media[/id]. */
    public static class Media extends ContentProvider {
        /**
         * The application the tables were made for, compared in media to notice a new test.
         */
        static Application app;
        static SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Path segments are external, kind, media and optionally the id; for
            // /external/audio/media/3 there are four, so the caller's selection is replaced by an
            // id match.
            if (uri.getPathSegments().size() > 3) {
                selection = "_id=?";
                args = new String[]{uri.getLastPathSegment()};
            }
            // Segment 1 names the table, audio or video.
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, sort);
        }

        @Override
        public String getType(Uri uri) {
            // Any kind other than audio is reported as video.
            return uri.getPathSegments().get(1).equals("audio") ? "audio/mpeg" : "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
