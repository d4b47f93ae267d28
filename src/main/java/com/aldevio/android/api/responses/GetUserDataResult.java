package com.aldevio.android.api.responses;

/** The account shown on the My-account screen. */
public class GetUserDataResult {

    public String email;
    public String plan;
    public int devices_limit;
    public String expiration_date;
}
