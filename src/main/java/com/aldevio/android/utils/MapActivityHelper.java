package com.aldevio.android.utils;

public class MapActivityHelper {

    /** The items of the map screen's sliding navigation. */
    public enum NavigationItem {
        MAP, OBJECT_DETAILS, HISTORY, NOTIFICATIONS
    }
}
