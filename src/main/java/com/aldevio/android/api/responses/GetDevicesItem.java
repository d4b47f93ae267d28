/*
 * One titled group of devices, as returned in the getDevices list.
 */
package com.aldevio.android.api.responses;

import com.aldevio.android.models.Device;

import java.util.ArrayList;

public class GetDevicesItem {

    public String title;
    public ArrayList<Device> items;
}
