/*
 * Caches Typefaces loaded from the app's assets by asset name, so each asset is read once per
 * process and later calls return that same instance; the context is used only on the first load.
 */
package com.aldevio.android.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontManager {

    /**
     * Static, so entries live as long as the process and are shared by every caller.
     */
    private static final HashMap<String, Typeface> sCache = new HashMap<>();

    public static Typeface getTypeface(Context context, String assetName) {
        Typeface typeface = sCache.get(assetName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetName);
            sCache.put(assetName, typeface);
        }
        return typeface;
    }
}
