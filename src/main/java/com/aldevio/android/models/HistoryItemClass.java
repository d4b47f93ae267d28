/*
 * Pairs a numeric status id with its title; HistoryItem.getHint searches a list of these.
 */
package com.aldevio.android.models;

import java.io.Serializable;

public class HistoryItemClass implements Serializable {

    public int id;
    public String title;
}
