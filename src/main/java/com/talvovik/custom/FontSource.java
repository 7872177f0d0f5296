/*
 * Two static font helpers. process turns a raw font resource into a Typeface by copying it once
 * into the cache directory and memoizing the result per resource id; any failure falls back to
 * Typeface.DEFAULT. setDefaultFont uses reflection to overwrite one of Typeface's static typeface
 * fields with a font loaded from the assets. Neither helper throws; failures are only logged.
 */
package com.talvovik.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class FontSource {

    private static final String TAG = "FontSource";
    /**
     * The cache is keyed by raw resource id and lasts for the process. It is touched only inside
     * the synchronized process method.
     */
    private static final SparseArray<Typeface> cache = new SparseArray<>();

    /**
     * Loads a font kept as a raw resource. The resource is copied once to the cache directory,
     * and the typeface is kept per resource id.
     */
    public static synchronized Typeface process(Context context, int rawId) {
        Typeface typeface = cache.get(rawId);
        if (typeface != null) {
            return typeface;
        }
        // The file name is derived from the id, so each resource has its own file, and later runs
        // reuse it without copying.
        File file = new File(context.getCacheDir(), "font_" + rawId + ".ttf");
        try {
            // The zero-length check re-copies a file that an earlier interrupted copy left empty.
            if (!file.exists() || file.length() == 0) {
                InputStream in = context.getResources().openRawResource(rawId);
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                    out.close();
                }
            }
            typeface = Typeface.createFromFile(file);
            cache.put(rawId, typeface);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Could not load font resource " + rawId, e);
            // A fallback result is not cached, so the next call for this id tries to load the font
            // again.
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }

    /**
     * Replaces one of Typeface's static typefaces (DEFAULT, SERIF, ...) with a font from the assets.
     */
    public static void setDefaultFont(Context context, String typefaceField, String assetPath) {
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            // The field is looked up by name, for example "DEFAULT" or "SERIF". An unknown name
            // throws, is logged, and leaves every typeface unchanged.
            Field field = Typeface.class.getDeclaredField(typefaceField);
            field.setAccessible(true);
            // Static field, so the target object is null. Only code that reads the field after
            // this call sees the new typeface.
            field.set(null, typeface);
        } catch (Exception e) {
            Log.e(TAG, "Could not set " + typefaceField + " to " + assetPath, e);
        }
    }
}
