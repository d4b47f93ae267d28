/*
 * Declares NavigationItem, the four sections of the map screen's navigation.
 */
package com.aldevio.android.utils;

public class MapActivityHelper {

    public enum NavigationItem {
        MAP, OBJECT_DETAILS, HISTORY, NOTIFICATIONS
    }
}
