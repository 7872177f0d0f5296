/*
 * EMAIL trims the value and matches the platform email pattern. Any other type, BLANK_CHECK
 * included, only needs non-blank text after trimming.
 */
package com.talvovik.custom;

import android.util.Patterns;

public class Validation {

    public static final int EMAIL = 1;
    public static final int BLANK_CHECK = 2;

    public static boolean isValid(int type, String value) {
        if (type == EMAIL) {
            return Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches();
        }
        return !value.trim().isEmpty();
    }
}
