/*
 * Parcelable holder for the sponsor. writeToParcel writes sponsorName, then sponsorAdImage, and
 * the Parcel constructor reads them back in the same order; swapping either order would swap the
 * two values.
 */
package com.qr.model.list;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The sponsor of a bike: its name and the ad image shown while riding. JSON keys are the field
 * names.
 */
public class SponsorInfo implements Parcelable {
    public String sponsorName;
    public String sponsorAdImage;

    public SponsorInfo() {
    }

    protected SponsorInfo(Parcel in) {
        sponsorName = in.readString();
        sponsorAdImage = in.readString();
    }

    /**
     * Android looks up this CREATOR field by name when unparcelling, e.g. from an Intent extra.
     */
    public static final Creator<SponsorInfo> CREATOR = new Creator<SponsorInfo>() {
        @Override
        public SponsorInfo createFromParcel(Parcel in) {
            return new SponsorInfo(in);
        }

        @Override
        public SponsorInfo[] newArray(int size) {
            return new SponsorInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sponsorName);
        dest.writeString(sponsorAdImage);
    }
}
