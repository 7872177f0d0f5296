/*
 * Drives the start flow under Robolectric. Each test calls Host.prepare(), builds the splash,
 * idles 2.5 s of looper time and asks Host.follow which screen the splash started. A fresh install
 * must reach the intro with the Melody music folder and the myplayer.db tables already created,
 * and the intro's button must lead to the five-tab dashboard. A stored welcomeScreen or id
 * preference must skip the intro.
 */
package com.talvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.tabs.TabLayout;
import com.talvovik.netutils.MyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Jobs 1-2: a first run goes from the splash through the intro to the dashboard, later runs straight there. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunGoesThroughIntroToDashboard() throws Exception {
        Host.prepare();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.idleFor(2500);
        Activity intro = Host.follow(splash);
        assertTrue(intro instanceof IntroScreenActivity);
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "Melody").isDirectory());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(intro.getDatabasePath("myplayer.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Each query only has to match the schema: a missing table or column throws here, and the
        // cursors are closed unread.
        db.rawQuery("select pitch_setting, speed_setting from playlist", null).close();
        db.rawQuery("select user_id, type, date_time from stack_log", null).close();
        db.close();

        intro.findViewById(R.id.get_started).performClick();
        assertEquals("1", new MyPreferences(intro).getPreferences(MyPreferences.welcomeScreen));
        Activity dashboard = Host.follow(intro);
        assertTrue(dashboard instanceof DashboardActivity);
        TabLayout tabs = dashboard.findViewById(R.id.tablayout);
        assertEquals(5, tabs.getTabCount());
        String[] names = {"Audio", "Video", "Playlist", "YouTube", "My Recording"};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i].toLowerCase(), tabs.getTabAt(i).getText().toString().toLowerCase());
        }
    }

    @Test
    public void laterRunsGoStraightToTheDashboard() throws Exception {
        Host.prepare();
        // Clearing first leaves each round with only its own key set, so either key alone has to
        // be enough to skip the intro.
        for (String key : new String[]{MyPreferences.welcomeScreen, MyPreferences.id}) {
            Session.prefs().clearPreferences();
            Session.prefs().setPreferences(key, "1");
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Host.idleFor(2500);
            assertTrue(Host.follow(splash) instanceof DashboardActivity);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Called directly on a fresh splash; the assertion expects the app-wide night mode to end
        // at follow-system.
        splash.checkModeActivated();
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }
}
