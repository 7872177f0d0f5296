/*
 * Only stores the Context given to its constructor; it does nothing else.
 */
package com.talvovik.custom;

import android.content.Context;

public class RecordeingClass {

    Context context;

    public RecordeingClass(Context context) {
        this.context = context;
    }
}
