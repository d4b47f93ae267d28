/*
 * Turns device states into colours. mapIconColorByActiveState loads a state-to-colour-name table
 * into shared static state, and getColorCodeByOnlineStatus later resolves a state through that
 * table. The loader must therefore run first; before it does, every lookup yields null.
 */
package com.aldevio.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import com.aldevio.android.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public class IconColorHelper {

    // online state ("online", "offline", "ack", "engine"...) -> colour name, from the device's icon_colors
    private static final HashMap<String, String> sStateColors = new HashMap<>();

    public static void mapIconColorByActiveState(Context context, Object iconColors) {
        // Each call replaces the whole table. An argument that isn't a JSON object, such as null
        // or a list, leaves it empty, and values that are nested objects or arrays are skipped.
        sStateColors.clear();
        JsonElement json = new Gson().toJsonTree(iconColors);
        if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                if (entry.getValue().isJsonPrimitive())
                    sStateColors.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }

    public static Integer getColorCodeByOnlineStatus(Context context, String online) {
        // An unknown state finds no colour name and so gives null.
        return getColorCode(context, sStateColors.get(online));
    }

    /** The colour of a colour name ("green", "red", "#rrggbb"...), null when unknown. */
    public static Integer getColorCode(Context context, String color) {
        if (color == null)
            return null;
        switch (color) {
            case "red":
                return ContextCompat.getColor(context, R.color.red);
            case "green":
                return Color.parseColor("#43A047");
            case "yellow":
                return Color.parseColor("#FDD835");
            case "blue":
                return ContextCompat.getColor(context, R.color.primary);
            case "orange":
                return Color.parseColor("#FB8C00");
            // Other text goes to Color.parseColor, for example "#ff0000"; text it rejects returns
            // null instead of throwing.
            default:
                try {
                    return Color.parseColor(color);
                } catch (IllegalArgumentException e) {
                    return null;
                }
        }
    }
}
