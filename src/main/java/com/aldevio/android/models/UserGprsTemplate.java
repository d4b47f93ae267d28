/*
 * A plain holder for a GPRS template's title and message.
 */
package com.aldevio.android.models;

public class UserGprsTemplate {

    public String title;
    public String message;
}
