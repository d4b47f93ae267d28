/*
 * Push channel selection, which holds only whether it is active.
 */
package com.aldevio.android.tools.alert_data.notifications.model;

public class PushNotification {

    private boolean active;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
