package com.aldevio.android.tools.alert_data.notifications.model;

/** The sound channel as the user set it. */
public class SoundNotification {

    private boolean active;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
