/*
 * Callbacks for selecting a device or changing whether one or many devices are active, each with a
 * marker flag.
 */
package com.aldevio.android.interfaces;

import java.util.ArrayList;

public interface IDeviceListener {

    void onDeviceSelected(int deviceId, boolean shouldShowMarker);

    void onDeviceChangeActive(int deviceId, boolean shouldShowMarker);

    void onDeviceChangeActive(ArrayList<Integer> deviceIds, boolean shouldShowMarker);
}
