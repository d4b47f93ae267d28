/*
 * Holds one device's state and carries it between Android components through a Parcel. The state
 * covers position, motion, status, icon colours, sensors, tail points and nested DeviceData. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, using
 * matching read and write calls. A field added to one side must be added to the other at the same
 * position, or every later field is read wrongly.
 */
package com.aldevio.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class Device implements Parcelable {

    public int id;
    public String name;
    public float lat;
    public float lng;
    public String course;
    public int speed;
    public String distance_unit_hour;
    public String time;
    public String online;
    public String icon_color;
    public HashMap<String, String> icon_colors;
    public ArrayList<Sensor> sensors;
    public ArrayList<TailItem> tail;
    public DeviceData device_data;

    public Device() {
    }

    /**
     * readHashMap returns a raw Map that is assigned to HashMap<String, String>, which triggers
     * the unchecked warning suppressed here.
     */
    @SuppressWarnings("unchecked")
    protected Device(Parcel in) {
        id = in.readInt();
        name = in.readString();
        lat = in.readFloat();
        lng = in.readFloat();
        course = in.readString();
        speed = in.readInt();
        distance_unit_hour = in.readString();
        time = in.readString();
        online = in.readString();
        icon_color = in.readString();
        // Reads back the map written by writeMap. The class loader given here is used to unmarshal
        // the map's keys and values.
        icon_colors = in.readHashMap(String.class.getClassLoader());
        // Sensor and TailItem lists use their CREATORs, matching writeTypedList on the writing
        // side.
        sensors = in.createTypedArrayList(Sensor.CREATOR);
        tail = in.createTypedArrayList(TailItem.CREATOR);
        // writeParcelable also records the class name, so the value must be read back with
        // readParcelable and a loader that can find DeviceData.
        device_data = in.readParcelable(DeviceData.class.getClassLoader());
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeFloat(lat);
        dest.writeFloat(lng);
        dest.writeString(course);
        dest.writeInt(speed);
        dest.writeString(distance_unit_hour);
        dest.writeString(time);
        dest.writeString(online);
        dest.writeString(icon_color);
        dest.writeMap(icon_colors);
        dest.writeTypedList(sensors);
        dest.writeTypedList(tail);
        dest.writeParcelable(device_data, flags);
    }
}
