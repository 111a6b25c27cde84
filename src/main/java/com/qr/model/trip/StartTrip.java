/*
 * Holds the result of starting a trip: a trip id, a bike password string and the sponsor info,
 * with plain getters and setters, and lets it cross a Parcel. Fields are read back in the order
 * they are written, two strings and then sponsor_info.
 */
package com.qr.model.trip;

import android.os.Parcel;
import android.os.Parcelable;

import com.qr.model.list.SponsorInfo;

public class StartTrip implements Parcelable {
    /**
     * 行程id
     */
    private String trip_id;
    /**
     * 密码
     */
    private String bike_password;
    /**
     * 赞助商信息
     */
    private SponsorInfo sponsor_info;
    public StartTrip() {
    }

    /**
     * Must read in the same order writeToParcel writes, trip_id, bike_password, sponsor_info, or
     * the fields shift.
     */
    protected StartTrip(Parcel in) {
        trip_id = in.readString();
        bike_password = in.readString();
        // The SponsorInfo class loader lets the Parcel build the nested object; a null written for
        // it reads back as null.
        sponsor_info = in.readParcelable(SponsorInfo.class.getClassLoader());
    }

    /**
     * Required by Parcelable to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<StartTrip> CREATOR = new Creator<StartTrip>() {
        @Override
        public StartTrip createFromParcel(Parcel in) {
            return new StartTrip(in);
        }

        @Override
        public StartTrip[] newArray(int size) {
            return new StartTrip[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(trip_id);
        dest.writeString(bike_password);
        dest.writeParcelable(sponsor_info, flags);
    }

    public String getTrip_id() {
        return trip_id;
    }

    public void setTrip_id(String trip_id) {
        this.trip_id = trip_id;
    }

    public String getBike_password() {
        return bike_password;
    }

    public void setBike_password(String bike_password) {
        this.bike_password = bike_password;
    }

    public SponsorInfo getSponsor_info() {
        return sponsor_info;
    }

    public void setSponsor_info(SponsorInfo sponsor_info) {
        this.sponsor_info = sponsor_info;
    }
}
