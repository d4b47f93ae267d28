/*
 * One device sensor reading with an optional scale value, made Parcelable so that Device can carry
 * a list of them.
 */
package com.aldevio.android.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Sensor implements Parcelable {

    public int id;
    public String type;
    public String name;
    public String value;
    /**
     * Boxed so that it can be null, which is why it is written with writeValue rather than
     * writeInt.
     */
    public Integer scale_value;

    public Sensor(int id, String type, String name, String value, Integer scale_value) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.value = value;
        this.scale_value = scale_value;
    }

    protected Sensor(Parcel in) {
        id = in.readInt();
        type = in.readString();
        name = in.readString();
        value = in.readString();
        // readValue returns Object, so the cast is needed. A null that was written with writeValue
        // comes back as null.
        scale_value = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<Sensor> CREATOR = new Creator<Sensor>() {
        @Override
        public Sensor createFromParcel(Parcel in) {
            return new Sensor(in);
        }

        @Override
        public Sensor[] newArray(int size) {
            return new Sensor[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(value);
        // Must stay last so that it matches the read order in the Parcel constructor.
        dest.writeValue(scale_value);
    }
}
