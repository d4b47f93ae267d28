package com.aldevio.android.models;

/** A user's GPRS command template. */
public class UserGprsTemplate {

    public String title;
    public String message;
}
