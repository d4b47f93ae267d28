/*
 * One selectable choice of a command attribute: an id and its display title.
 */
package com.aldevio.android.models;

public class Option {

    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
