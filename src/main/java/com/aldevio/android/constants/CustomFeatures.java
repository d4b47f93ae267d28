/*
 * Holds a feature flag and the demo server address, username and password as public static
 * constants for other code to read.
 */
package com.aldevio.android.constants;

public class CustomFeatures {
    public static final boolean CUSTOM_DARRAK_GPS = false;

    /***** Demo credentials and server address ****/
    public static final String DARAK_GPS_DEMO_GPS_SERVER = "203.0.113.10";
    public final static String DARAK_GPS_DEMO_USERNAME = "demo@tracker.example";
    public final static String DARAK_GPS_DEMO_PASSWORD = "DEMO_PASSWORD";
}
