/*
 * Works like the MyPreferences wrapper but uses a separate preferences file and its own key, so
 * MyPreferences.clearPreferences leaves these entries in place. Values are encrypted with AESCrypt
 * on write and decrypted on read, and failures print a stack trace and yield an empty string or
 * false.
 */
package com.talvovik.netutils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesNotClear {

    public static String PreferenceName = "K";
    public static String EncraptionKey = "K";


    public static String no_clear_email = "no_clear_email";
    public static String password = "password";

    String value = "";
    Context context;

    public PreferencesNotClear(Context context) {
        super();
        this.context = context;
    }

    /**
     * Any exception, including one from decrypt, is printed and gives back an empty string.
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
     * A null fieldValue is stored as the encrypted text "null" because of the string
     * concatenation.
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
