package com.talvovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1-2: a first run goes from the splash through the intro to the dashboard's five tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunGoesThroughIntroToDashboard() throws Exception {
        Host.prepare();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.idleFor(2500);
        Activity intro = Host.follow(splash);
        assertTrue(intro instanceof IntroScreenActivity);

        intro.findViewById(R.id.get_started).performClick();
        Activity dashboard = Host.follow(intro);
        assertTrue(dashboard instanceof DashboardActivity);
        TabLayout tabs = dashboard.findViewById(R.id.tablayout);
        assertEquals(5, tabs.getTabCount());
        String[] names = {"Audio", "Video", "Playlist", "YouTube", "My Recording"};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i].toLowerCase(), tabs.getTabAt(i).getText().toString().toLowerCase());
        }
    }
}
