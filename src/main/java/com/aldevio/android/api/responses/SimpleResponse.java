/*
 * Answer whose only field is status, kept as a string.
 */
package com.aldevio.android.api.responses;

public class SimpleResponse {

    public String status;
}
