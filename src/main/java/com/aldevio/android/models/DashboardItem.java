package com.aldevio.android.models;

/** A tile of the dashboard grid; activityClass null means the support e-mail. */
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
