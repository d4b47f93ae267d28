package com.aldevio.android.api.responses;

/** Answer of api/fcm_token. */
public class RefreshFCMTokenResult {

    public int status;

    @Override
    public String toString() {
        return "RefreshFCMTokenResult{status=" + status + "}";
    }
}
