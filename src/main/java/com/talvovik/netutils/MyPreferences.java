/*
 * Keeps app settings as encrypted strings in a private SharedPreferences file named by
 * PreferenceName. setPreferences encrypts each value with AESCrypt under EncraptionKey before
 * storing it, and getPreferences reads it back and decrypts it with the same key. The static
 * strings are the key names that callers pass as fieldName. Every call reopens the file through
 * the held Context, so separate instances see the same data.
 */
package com.talvovik.netutils;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreferences {

    public static String PreferenceName = "MyPlayer";
    public static String EncraptionKey = "YOUR_ENCRYPTION_KEY";
    public static String welcomeScreen = "welcomeScreen";
    public static String name = "name";
    public static String password = "password";
    public static String id = "u_id";
    public static String email = "email";
    public static String mobile = "mobile";
    public static String country = "country";
    public static String user_intrest = "user_intrest";
    public static String refreshedToken = "refreshedToken";
    public static String paymentFlag = "paymentFlag";
    public static String payment_type_flag = "payment_type_flag";
    public static String amount = "amount";
    public static String sixmonth_amount = "sixmonth_amount";
    public static String yearAmount = "yearAmount";
    public static String end_date = "end_date";
    public static String Trail = "Trail";
    public static String trial_count = "trial_count";
    public static String expiry_flag = "expiry_flag";
    public static String blink_Text_Trail = "blink_Text_Trail";
    public static String isVerify = "isVerify";
    public static String google_ads = "google_ads";
    public static String free_subscription = "free_subscription";
    public static String imei = "imei";
    public static String audio_play_from_list_count = "audio_play_from_list_count";
    public static String video_play_from_list_count = "video_play_from_list_count";
    public static String app_open_count = "app_open_count";
    public static String unique_id = "unique_id";


    /**
     * Holds only the result of the latest getPreferences call; each call resets it before reading.
     */
    String value = "";
    Context context;

    public MyPreferences(Context context) {
        super();
        this.context = context;
    }

    /**
     * A missing key hands decrypt the empty default. Any exception from storage or decryption is
     * printed and turns into an empty result, so a failure and an empty value look the same to
     * callers.
     */
    public String getPreferences(String fieldName) {
        value = "";
        try {
            SharedPreferences preferences = context.getSharedPreferences(PreferenceName + "",
                    Context.MODE_PRIVATE);
            value = AESCrypt.decrypt(EncraptionKey + "",
                    preferences.getString(fieldName + "", "").toString());

        } catch (Exception e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }

    /**
     * Concatenating with "" turns a null fieldValue into the text "null", so a null value later
     * reads back as "null". The commit writes synchronously but its result is ignored; if
     * encryption throws, the key keeps its old value.
     */
    public void setPreferences(String fieldName, String fieldValue) {
        try {

            SharedPreferences preferences = context.getSharedPreferences(PreferenceName + "",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(fieldName + "",
                    AESCrypt.encrypt(EncraptionKey + "", fieldValue + ""));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every key in this one file and returns commit's success flag, or false if an
     * exception is thrown.
     */
    public boolean clearPreferences() {
        try {
            SharedPreferences prefs = context.getSharedPreferences(PreferenceName + "",
                    Context.MODE_PRIVATE);
            return prefs.edit().clear().commit();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
