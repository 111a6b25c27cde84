/*
 * Holds a trip record: its id, start time, start coordinates, bike id, the nested bike and the
 * sponsor info, exposed through getters and setters that do no checks. Coordinates are kept as raw
 * strings and never parsed here. Passing it through a Parcel writes five strings and then the bike
 * and sponsor objects, and the Parcel constructor must read them back in that same order.
 */
package com.qr.model.trip;

import android.os.Parcel;
import android.os.Parcelable;

import com.qr.model.list.Bike;
import com.qr.model.list.SponsorInfo;

public class TripResult implements Parcelable {
    private String t_id;//行程id
    private String trip_start_time;//开始时间
    /**
     * Longitude and latitude stay as strings exactly as received; callers must convert them before
     * doing arithmetic.
     */
    private String trip_start_longitude;//开始经度
    private String trip_start_latitude;//开始纬度
    private String b_id;//车辆id
    private Bike bike;
    private SponsorInfo sponsor_info;//赞助商

    public TripResult() {
    }

    /**
     * Reads t_id, trip_start_time, longitude, latitude and b_id as strings, then bike, then
     * sponsor_info, matching writeToParcel. This order differs from RideTrip, which puts sponsor
     * before bike, and each class only has to agree with itself.
     */
    protected TripResult(Parcel in) {
        t_id = in.readString();
        trip_start_time = in.readString();
        trip_start_longitude = in.readString();
        trip_start_latitude = in.readString();
        b_id = in.readString();
        // Nested objects need their own class loaders for readParcelable; a null written for them
        // reads back as null.
        bike = in.readParcelable(Bike.class.getClassLoader());
        sponsor_info = in.readParcelable(SponsorInfo.class.getClassLoader());
    }

    /**
     * Required by Parcelable to rebuild a TripResult, or an array of them, from a Parcel.
     */
    public static final Creator<TripResult> CREATOR = new Creator<TripResult>() {
        @Override
        public TripResult createFromParcel(Parcel in) {
            return new TripResult(in);
        }

        @Override
        public TripResult[] newArray(int size) {
            return new TripResult[size];
        }
    };

    public String getT_id() {
        return t_id;
    }

    public void setT_id(String t_id) {
        this.t_id = t_id;
    }

    public String getTrip_start_time() {
        return trip_start_time;
    }

    public void setTrip_start_time(String trip_start_time) {
        this.trip_start_time = trip_start_time;
    }

    public String getTrip_start_longitude() {
        return trip_start_longitude;
    }

    public void setTrip_start_longitude(String trip_start_longitude) {
        this.trip_start_longitude = trip_start_longitude;
    }

    public String getTrip_start_latitude() {
        return trip_start_latitude;
    }

    public void setTrip_start_latitude(String trip_start_latitude) {
        this.trip_start_latitude = trip_start_latitude;
    }

    public String getB_id() {
        return b_id;
    }

    public void setB_id(String b_id) {
        this.b_id = b_id;
    }

    public Bike getBike() {
        return bike;
    }

    public void setBike(Bike bike) {
        this.bike = bike;
    }

    public SponsorInfo getSponsor_info() {
        return sponsor_info;
    }

    public void setSponsor_info(SponsorInfo sponsor_info) {
        this.sponsor_info = sponsor_info;
    }

    /**
     * Zero because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(t_id);
        dest.writeString(trip_start_time);
        dest.writeString(trip_start_longitude);
        dest.writeString(trip_start_latitude);
        dest.writeString(b_id);
        // Writes bike before sponsor_info, the same order the Parcel constructor reads them back.
        dest.writeParcelable(bike, flags);
        dest.writeParcelable(sponsor_info, flags);
    }
}
