package com.aldevio.android.models;

/** A user's SMS command template. */
public class UserSmsTemplate {

    public String title;
    public String message;
}
