package com.aldevio.android.api.responses;

import com.aldevio.android.models.Device;

import java.util.ArrayList;

/** The devices changed since the given time, and the server's time to ask with next. */
public class GetDevicesLatestResponse {

    public long time;
    public ArrayList<Device> items;
}
