/*
 * Parcelable holder for one bike. writeToParcel and the Parcel constructor move only bikeNo, so
 * any field added must be written and read in the same order in both.
 */
package com.qr.model.list;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A bike of a trip. JSON key "bikeNo" (the plate number).
 */
public class Bike implements Parcelable {
    /**
     * 车牌号
     */
    public String bikeNo;

    public Bike() {
    }

    protected Bike(Parcel in) {
        bikeNo = in.readString();
    }

    /**
     * Android looks up this CREATOR field by name to rebuild Bikes from a Parcel.
     */
    public static final Creator<Bike> CREATOR = new Creator<Bike>() {
        @Override
        public Bike createFromParcel(Parcel in) {
            return new Bike(in);
        }

        @Override
        public Bike[] newArray(int size) {
            return new Bike[size];
        }
    };

    public String getBikeNo() {
        return bikeNo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bikeNo);
    }
}
