package com.aldevio.android.api.responses;

public class GetUserDataResult {

    public String email;
    public String plan;
    public int devices_limit;
    public String expiration_date;
}
