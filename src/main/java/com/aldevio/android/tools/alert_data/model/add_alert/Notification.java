/*
 * One notification channel: a name, title and description, plus an input and an active flag. The
 * input and active flag have setters so they can be changed after loading.
 */
package com.aldevio.android.tools.alert_data.model.add_alert;

public class Notification {

    private String name;
    private String title;
    private String description;
    private String input;
    private boolean active;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
