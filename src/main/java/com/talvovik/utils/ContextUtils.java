/*
 * Holds one application-wide Context set by init and uses it to copy text to the clipboard and
 * show a short confirmation toast.
 */
package com.talvovik.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

public class ContextUtils {

    public static Context context;

    public static void init(Context _context) {
        context = _context;
    }

    /**
     * init must have run first; otherwise context is null and the getSystemService call throws.
     */
    public static void CopytoClip(String message) {

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        ClipData clip = ClipData.newPlainText("clipboard", message);

        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();

    }
}
