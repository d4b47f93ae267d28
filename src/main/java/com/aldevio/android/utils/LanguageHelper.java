package com.aldevio.android.utils;

import android.content.Context;

import com.aldevio.android.R;

public class LanguageHelper {

    private static final String KEY_USER_LANGUAGE = "user_language";

    /** The app's language (R.string.lang). */
    public static String getLanguage(Context context) {
        return context.getString(R.string.lang);
    }

    /** The language the user chose in Setup, else the app's language. */
    public static String getUserLanguage(Context context) {
        String language = (String) DataSaver.getInstance(context).load(KEY_USER_LANGUAGE);
        return language.equals("") ? getLanguage(context) : language;
    }

    public static void setUserLanguage(Context context, String language) {
        DataSaver.getInstance(context).save(KEY_USER_LANGUAGE, language);
    }
}
