/*
 * Devices from getSendCommandData, in separate lists under devices_sms and devices_gprs.
 */
package com.aldevio.android.api.responses;

import com.aldevio.android.models.SendCommandDevice;

import java.util.List;

public class SendCommandData {

    public List<SendCommandDevice> devices_sms;
    public List<SendCommandDevice> devices_gprs;
}
