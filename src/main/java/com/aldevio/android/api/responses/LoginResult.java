package com.aldevio.android.api.responses;

/** Answer of api/login: the key for every later call. */
public class LoginResult {

    public int status;
    public String user_api_hash;
}
