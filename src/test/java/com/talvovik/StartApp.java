package com.talvovik;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user does, from its launcher, against the backend stand-in: prints each
 * screen the app opens and saves a picture of it to target/screens/. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.prepare();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.talvovik");
        Activity screen = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        show(screen);
        Host.idleFor(2500);
        while ((screen = next(screen)) != null) {
            show(screen);
            if (screen instanceof DashboardActivity) break;
        }
    }

    private static Activity next(Activity from) {
        Activity next = Host.follow(from);
        if (next == null && from instanceof IntroScreenActivity) {
            // The intro waits for its button, as a user would tap it.
            from.findViewById(R.id.get_started).performClick();
            next = Host.follow(from);
        }
        return next;
    }

    private static void show(Activity screen) throws Exception {
        Host.waitFor(() -> true);
        System.out.println("screen: " + screen.getClass().getSimpleName());
        Host.screenshot(screen, screen.getClass().getSimpleName());
    }
}
