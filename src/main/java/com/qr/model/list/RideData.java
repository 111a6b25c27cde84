package com.qr.model.list;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class RideData implements Parcelable {
    // if you don't know if property name or key in json is different from your variable
    // declare as JSONfield (see below how) and specify name in it
    @JSONField(name = "total_page")
    public int totalPage;
    @JSONField(name = "local_page")
    public int localPage;
    @JSONField(name = "has_next")
    public boolean hasNext;
    @JSONField(name = "trip")
    public List<RideTrip> trip;

    public RideData() {
    }


    /**
     * Reads in the same order writeToParcel writes: totalPage, localPage, hasNext, then trip.
     * hasNext travels as a byte, 1 for true and 0 for false.
     */
    protected RideData(Parcel in) {
        totalPage = in.readInt();
        localPage = in.readInt();
        hasNext = in.readByte() != 0;
        trip = in.createTypedArrayList(RideTrip.CREATOR);
    }

    public static final Creator<RideData> CREATOR = new Creator<RideData>() {
        @Override
        public RideData createFromParcel(Parcel in) {
            return new RideData(in);
        }

        @Override
        public RideData[] newArray(int size) {
            return new RideData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalPage);
        dest.writeInt(localPage);
        dest.writeByte((byte) (hasNext ? 1 : 0));
        dest.writeTypedList(trip);
    }

    @Override
    public String toString() {
        return "RideData{" +
                "totalPage=" + totalPage +
                ", localPage=" + localPage +
                ", hasNext=" + hasNext +
                ", trip=" + trip +
                '}';
    }
}
