/*
 * Icon image path and size, made Parcelable so that DeviceData can carry it. The Parcel
 * constructor reads the path, width and height in the same order writeToParcel writes them.
 */
package com.aldevio.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Icon implements Parcelable {

    public String path;
    public int width;
    public int height;

    public Icon() {
    }

    /**
     * Must stay in step with writeToParcel. Reordering the fields on either side swaps the values
     * read back.
     */
    protected Icon(Parcel in) {
        path = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<Icon> CREATOR = new Creator<Icon>() {
        @Override
        public Icon createFromParcel(Parcel in) {
            return new Icon(in);
        }

        @Override
        public Icon[] newArray(int size) {
            return new Icon[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
    }
}
