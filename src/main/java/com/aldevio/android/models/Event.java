/*
 * Data for one device event. Its boxed number fields can hold null when a value is absent.
 */
package com.aldevio.android.models;

public class Event {

    public int id;
    public int device_id;
    public String name;
    public String device_name;
    public String address;
    public Double latitude;
    public Double longitude;
    public Double altitude;
    public Integer speed;
    public String time;
}
