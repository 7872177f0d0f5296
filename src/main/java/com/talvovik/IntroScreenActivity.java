/*
 * Shows the intro layout and wires its one button: a click first saves "1" under the welcomeScreen
 * preference key, then starts DashboardActivity and finishes this activity. The preference write
 * comes before the navigation, so the flag is stored even if the dashboard fails to open.
 */
package com.talvovik;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.talvovik.netutils.MyPreferences;

/**
 * The first-run screen. "Get started" marks welcomeScreen, so SplashActivity skips this screen
 * from then on, and opens the dashboard.
 */
public class IntroScreenActivity extends AppCompatActivity {

    MyPreferences myPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_screen);
        myPreferences = new MyPreferences(this);

        Button getStarted = findViewById(R.id.get_started);
        getStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is stored as the string "1", so any reader has to compare against that
                // string and not a number or boolean.
                myPreferences.setPreferences(MyPreferences.welcomeScreen, "1");
                Intent i = new Intent(IntroScreenActivity.this, DashboardActivity.class);
                startActivity(i);
                // Finishing takes the intro off the back stack, so Back from the dashboard does
                // not return here.
                finish();
            }
        });
    }
}
