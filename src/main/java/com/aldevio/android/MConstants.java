/*
 * String values naming the custom, text and GPRS-template command types.
 */
package com.aldevio.android;

public class MConstants {

    public static final String CMD_TYPE_STRING = "custom";
    public static final String CMD_TYPE_TEXT = "text";
    public static final String CMD_GPRS_TEMPLATES = "gprs_template";
}
