/*
 * Resets a TextInputLayout's error on each edit of its field; only onTextChanged acts, and the
 * other two callbacks are empty.
 */
package com.talvovik.custom;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Clears the error of the layout as soon as its text changes.
 */
public class MyTextWatcher implements TextWatcher {

    private final TextInputLayout layout;

    public MyTextWatcher(TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        layout.setError(null);
        // The error is disabled as well as emptied, so none shows until a validator sets one
        // again.
        layout.setErrorEnabled(false);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
