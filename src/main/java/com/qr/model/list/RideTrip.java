/*
 * Holds one trip record as fastjson parses it, with each field mapped from its snake_case JSON key
 * by a JSONField annotation, and lets the record cross a Parcel. The Parcel constructor reads
 * twelve fields in exactly the order writeToParcel writes them: ten strings, then sponsorInfo and
 * bike as nested Parcelables. Any field added, removed or moved on one side must be matched on the
 * other, or every later read gets the wrong value.
 */
package com.qr.model.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class RideTrip implements Parcelable {
    // if you don't know if property name or key in json is different from your variable
    // declare as JSONfield (see below how) and specify name in it
    @JSONField(name = "t_id")
    public String tripId;
    @JSONField(name = "trip_start_time")
    public String tripStartTime;
    /**
     * RideAdapter shows the credit row only when this equals "3", and it calls equals on it, so
     * this must not be null there.
     */
    @JSONField(name = "status")
    public String status;
    @JSONField(name = "trip_end_time")
    public String tripEndTime;
    @JSONField(name = "trip_start_address")
    public String tripStartAddress;
    @JSONField(name = "trip_end_address")
    public String tripEndAddress;
    @JSONField(name = "b_id")
    public String bikeId;
    @JSONField(name = "trip_points")
    public String tripPoints;
    @JSONField(name = "trip_points_time")
    public String tripPointsTime;
    /**
     * RideAdapter recognises only "GAIN" and "DEDUCT"; null or any other value hides the credit
     * row.
     */
    @JSONField(name = "trip_points_changetype")
    public String tripPointsChangeType;
    /**
     * RideAdapter reads sponsorName from this without a null check.
     */
    @JSONField(name = "sponsor_info")
    public SponsorInfo sponsorInfo;
    /**
     * May be null; RideAdapter then shows an empty bike number.
     */
    @JSONField(name = "bike")
    public Bike bike;

    public RideTrip() {
    }


    /**
     * readString returns null where writeString wrote null, so absent JSON fields survive the
     * round trip as null.
     */
    protected RideTrip(Parcel in) {
        tripId = in.readString();
        tripStartTime = in.readString();
        status = in.readString();
        tripEndTime = in.readString();
        tripStartAddress = in.readString();
        tripEndAddress = in.readString();
        bikeId = in.readString();
        tripPoints = in.readString();
        tripPointsTime = in.readString();
        tripPointsChangeType = in.readString();
        // Each class loader comes from the nested type so that the Parcel can instantiate it when
        // reading.
        sponsorInfo = in.readParcelable(SponsorInfo.class.getClassLoader());
        bike = in.readParcelable(Bike.class.getClassLoader());
    }

    /**
     * Required by Parcelable; RideData also uses it to rebuild its trip list with
     * createTypedArrayList.
     */
    public static final Creator<RideTrip> CREATOR = new Creator<RideTrip>() {
        @Override
        public RideTrip createFromParcel(Parcel in) {
            return new RideTrip(in);
        }

        @Override
        public RideTrip[] newArray(int size) {
            return new RideTrip[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tripId);
        dest.writeString(tripStartTime);
        dest.writeString(status);
        dest.writeString(tripEndTime);
        dest.writeString(tripStartAddress);
        dest.writeString(tripEndAddress);
        dest.writeString(bikeId);
        dest.writeString(tripPoints);
        dest.writeString(tripPointsTime);
        dest.writeString(tripPointsChangeType);
        // writeParcelable records a null entry for a null object, which readParcelable turns back
        // into null.
        dest.writeParcelable(sponsorInfo, flags);
        dest.writeParcelable(bike, flags);
    }

    @Override
    public String toString() {
        return "RideTrip{" +
                "tripId='" + tripId + '\'' +
                ", tripStartTime='" + tripStartTime + '\'' +
                ", status='" + status + '\'' +
                ", tripEndTime='" + tripEndTime + '\'' +
                ", tripStartAddress='" + tripStartAddress + '\'' +
                ", tripEndAddress='" + tripEndAddress + '\'' +
                ", bikeId='" + bikeId + '\'' +
                ", tripPoints='" + tripPoints + '\'' +
                ", tripPointsTime='" + tripPointsTime + '\'' +
                ", tripPointsChangeType='" + tripPointsChangeType + '\'' +
                ", sponsorInfo=" + sponsorInfo +
                ", bike=" + bike +
                '}';
    }
}
