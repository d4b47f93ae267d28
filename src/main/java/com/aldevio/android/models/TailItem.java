/*
 * Holds one latitude/longitude pair as two strings and makes it Parcelable, so it can be put into
 * an Intent or Bundle and rebuilt through CREATOR.
 */
package com.aldevio.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TailItem implements Parcelable {

    public String lat;
    public String lng;

    public TailItem() {
    }

    /**
     * Reads lat then lng, the order writeToParcel writes them. Changing either side alone would
     * swap the two values.
     */
    protected TailItem(Parcel in) {
        lat = in.readString();
        lng = in.readString();
    }

    public static final Creator<TailItem> CREATOR = new Creator<TailItem>() {
        @Override
        public TailItem createFromParcel(Parcel in) {
            return new TailItem(in);
        }

        @Override
        public TailItem[] newArray(int size) {
            return new TailItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lat);
        dest.writeString(lng);
    }
}
