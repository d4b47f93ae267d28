package com.aldevio.android.models;

import java.io.Serializable;

/** A history item class: id is a HistoryItem status, title its display name. */
public class HistoryItemClass implements Serializable {

    public int id;
    public String title;
}
