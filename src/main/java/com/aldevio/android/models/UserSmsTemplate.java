/*
 * A plain holder for an SMS template's title and message.
 */
package com.aldevio.android.models;

public class UserSmsTemplate {

    public String title;
    public String message;
}
