/*
 * Nested device details that are made Parcelable so that Device can carry them. The Parcel
 * constructor mirrors writeToParcel field for field.
 */
package com.aldevio.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceData implements Parcelable {

    public int id;
    public Icon icon;
    public String icon_type;
    public String course;
    /**
     * An int, not a boolean, so it goes through writeInt and readInt.
     */
    public int active;
    public String tail_color;

    public DeviceData() {
    }

    protected DeviceData(Parcel in) {
        id = in.readInt();
        // Icon is itself Parcelable. readParcelable needs a class loader that can find it,
        // matching writeParcelable below.
        icon = in.readParcelable(Icon.class.getClassLoader());
        icon_type = in.readString();
        course = in.readString();
        active = in.readInt();
        tail_color = in.readString();
    }

    public static final Creator<DeviceData> CREATOR = new Creator<DeviceData>() {
        @Override
        public DeviceData createFromParcel(Parcel in) {
            return new DeviceData(in);
        }

        @Override
        public DeviceData[] newArray(int size) {
            return new DeviceData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        // The same flags are passed on to the nested icon.
        dest.writeParcelable(icon, flags);
        dest.writeString(icon_type);
        dest.writeString(course);
        dest.writeInt(active);
        dest.writeString(tail_color);
    }
}
