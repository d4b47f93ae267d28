/*
 * Devices from getDevicesLatest, with a time value alongside them.
 */
package com.aldevio.android.api.responses;

import com.aldevio.android.models.Device;

import java.util.ArrayList;

public class GetDevicesLatestResponse {

    public long time;
    public ArrayList<Device> items;
}
