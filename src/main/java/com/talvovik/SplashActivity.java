/*
 * Shows the splash screen, then asks for storage, network-state and audio permissions and sends
 * the user on. onCreate binds the views and starts two entry animations, and two seconds later it
 * requests the permissions with request code 20. When the grant callback gets that code, it makes
 * the app's folder under the public Music directory, creates the database, and opens the intro on
 * first use or the dashboard otherwise. checkModeActivated maps a stored integer to the app's
 * night-mode setting.
 */
package com.talvovik;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talvovik.netutils.DBHelper;
import com.talvovik.netutils.GlobleElement;
import com.talvovik.netutils.MyPreferences;
import com.talvovik.netutils.RuntimePermissionsActivity;

import java.io.File;
import java.io.IOException;

public class SplashActivity extends RuntimePermissionsActivity {

    @BindView(R.id.splash_logo)
    ImageView splashLogo;
    @BindView(R.id.splash_text)
    TextView splashText;
    SharedPreferences sharedPreferences;

    /**
     * Name of the preferences file and key that hold the night-mode choice read by
     * checkModeActivated.
     */
    public static final String MyPREFERENCES = "nightModePrefs";
    public static final String KEY_ISNIGHTMODE= "isNightMode";
    MyPreferences myPreferences;
    DBHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        db = new DBHelper(SplashActivity.this);
        myPreferences = new MyPreferences(this);
        sharedPreferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);

        Animation textAnim = AnimationUtils.loadAnimation(this, R.anim.top_swipe);
        splashText.startAnimation(textAnim);
        Animation logoAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_swipe);
        splashLogo.startAnimation(logoAnim);

        // The request waits 2000 ms so the animations play first; the Handler is created on the
        // main thread, so the Runnable runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestAppPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.ACCESS_NETWORK_STATE,
                                Manifest.permission.RECORD_AUDIO},
                        R.string.runtime_permissions_txt
                        , 20);
            }
        }, 2000L);

    }

    @Override
    public void onPermissionsGranted(int requestCode) {
        // Only request code 20, the code passed in onCreate, goes on; other codes do nothing here.
        if (requestCode == 20) {
            db = new DBHelper(SplashActivity.this);
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "" + GlobleElement.DIRECTORY);
            if (!dir.exists()) {
                // mkdir creates only this final folder level, inside the public Music directory.
                dir.mkdir();
            }
            try {
                // A failure is printed and start-up still goes on to the next screen.
                db.createDataBase();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Both stored values empty means first use: welcomeScreen "" and id "" open the intro,
            // while a non-empty value in either opens the dashboard. finish() keeps back from
            // returning to the splash.
            if (myPreferences.getPreferences(MyPreferences.welcomeScreen).equals("") && myPreferences.getPreferences(MyPreferences.id).equals("")) {
                Intent i = new Intent(SplashActivity.this, IntroScreenActivity.class);
                startActivity(i);
                finish();
            } else {
                Intent i = new Intent(SplashActivity.this, DashboardActivity.class);
                startActivity(i);
                finish();
            }
        }
    }

    public void checkModeActivated() {
        // A missing key reads as 1, so the default is to follow the system; 2 forces light, 3
        // forces dark, and any other value leaves the mode as it is.
        if (sharedPreferences.getInt(KEY_ISNIGHTMODE,1)==1) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
        else if (sharedPreferences.getInt(KEY_ISNIGHTMODE,1)==2) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        }
        else if (sharedPreferences.getInt(KEY_ISNIGHTMODE,1)==3) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
    }
}
