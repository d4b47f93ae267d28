/*
 * Answer to refreshFCMToken, holding only a numeric status, which toString prints.
 */
package com.aldevio.android.api.responses;

public class RefreshFCMTokenResult {

    public int status;

    @Override
    public String toString() {
        return "RefreshFCMTokenResult{status=" + status + "}";
    }
}
