/*
 * Application subclass that holds app-wide constants and static helpers. The constants are storage
 * sub-paths and a file provider authority. The helpers set default fonts at process start, check
 * the network and SDK level, parse HTML and format numbers.
 */
package com.talvovik.netutils;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.talvovik.custom.FontSource;

public class GlobleElement extends Application {
    /**
     * Paths start and end with a slash so they can be appended to a storage root and then to a
     * file name, as DBHelper does with database_directory.
     */
    public static String TEMP_DIRECTORY = "/DownloadMelody/Temp_Melody/";
    public static String DIRECTORY = "/Melody/";
    public static String DOWNLOAD_DIRECTORY = "/DownloadMelody/";
    public static String database_directory = "/Melody/database/";
    public static String fileprovider_path = "com.talvovik.fileprovider";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        // Runs once per process before any activity. The same font asset is registered under four
        // family names, so each default family uses it.
        super.onCreate();

        FontSource.setDefaultFont(this, "DEFAULT", "font/hellix_regular.ttf");
        FontSource.setDefaultFont(this, "MONOSPACE", "font/hellix_regular.ttf");
        FontSource.setDefaultFont(this, "SERIF", "font/hellix_regular.ttf");
        FontSource.setDefaultFont(this, "SANS_SERIF", "font/hellix_regular.ttf");
    }

    /**
     * True on API 24 and above.
     */
    public static boolean getVersionCheck() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
    }

    /**
     * Checks only the mobile and Wi-Fi network types; any other connected type, or a missing
     * ConnectivityManager, gives false.
     */
    public static boolean isConnectingToInternet(Context mContext) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (info != null) {
                if (info.isConnected())
                    return true;
            }
            info = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null) {
                if (info.isConnected())
                    return true;
            }
        }
        return false;
    }

    /**
     * Uses the flagged overload from API 24 and falls back to the single-argument form below it.
     */
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Parses value as a double and formats it with at most two decimals and at least mindigit,
     * using the default locale's separator. For example, "3.14159" with 1 gives "3.14" and "2"
     * with 1 gives "2.0". Non-numeric text throws NumberFormatException.
     */
    public static String DecimalFormat(String value, int mindigit) {
        double total = 0;
        java.text.DecimalFormat doubleFormat = new java.text.DecimalFormat("#.##");
        doubleFormat.setMinimumFractionDigits(mindigit);
        total = Double.parseDouble(value);
        return doubleFormat.format(total);
    }

    /**
     * Shows an offline notice that can't be dismissed. Its only button ends the whole process
     * through System.exit(0).
     */
    public static void showDialog(Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle("No Internet Connection");
        alertDialog.setMessage("You are offline please check your internet connection and try again");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                System.exit(0);
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
