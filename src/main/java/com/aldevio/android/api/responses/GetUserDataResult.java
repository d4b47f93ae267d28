/*
 * Account details from getUserData: the email and the plan.
 */
package com.aldevio.android.api.responses;

public class GetUserDataResult {

    public String email;
    public String plan;
}
