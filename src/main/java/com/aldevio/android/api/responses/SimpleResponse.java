package com.aldevio.android.api.responses;

/** A server answer whose status is a message to show. */
public class SimpleResponse {

    public String status;
}
