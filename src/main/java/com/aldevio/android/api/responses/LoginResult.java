/*
 * Login answer: a numeric status and the user_api_hash key that later calls send.
 */
package com.aldevio.android.api.responses;

public class LoginResult {

    public int status;
    public String user_api_hash;
}
