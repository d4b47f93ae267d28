package com.aldevio.android.interfaces;

import java.util.ArrayList;

/** Callbacks of the left drawer's device list. */
public interface IDeviceListener {

    void onDeviceSelected(int deviceId, boolean shouldShowMarker);

    void onDeviceChangeActive(int deviceId, boolean shouldShowMarker);

    void onDeviceChangeActive(ArrayList<Integer> deviceIds, boolean shouldShowMarker);
}
