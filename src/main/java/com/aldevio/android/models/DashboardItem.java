/*
 * Holds a title string resource, another resource id and the activity class for one dashboard
 * entry.
 */
package com.aldevio.android.models;

public class DashboardItem {

    public int titleResId;
    public int resId;
    public Class activityClass;

    public DashboardItem(int titleResId, int resId, Class activityClass) {
        this.titleResId = titleResId;
        this.resId = resId;
        this.activityClass = activityClass;
    }
}
