/*
 * Holds the state of one fax as five strings (ids, queue, status, page count) and moves it across
 * Android component boundaries as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, because a parcel carries values by position, not by name.
 */
package com.fenrinor.faxpro.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class FaxVO implements Parcelable {

    /**
     * All five fields start as empty strings, so a fresh FaxVO returns "" rather than null from
     * its getters until a setter is called.
     */
    private String mStringFax_ID = "";
    private String mStringQueue = "";
    private String mStringServerFaxId = "";
    private String mStringStatus = "";
    /**
     * The page count is kept as text, not as a number; nothing in this class parses it.
     */
    private String mStringTotalPages = "";

    public String getmStringFax_ID() {
        return mStringFax_ID;
    }

    public void setmStringFax_ID(String mStringFax_ID) {
        this.mStringFax_ID = mStringFax_ID;
    }

    public String getmStringQueue() {
        return mStringQueue;
    }

    public void setmStringQueue(String mStringQueue) {
        this.mStringQueue = mStringQueue;
    }

    public String getmStringServerFaxId() {
        return mStringServerFaxId;
    }

    public void setmStringServerFaxId(String mStringServerFaxId) {
        this.mStringServerFaxId = mStringServerFaxId;
    }

    public String getmStringStatus() {
        return mStringStatus;
    }

    public void setmStringStatus(String mStringStatus) {
        this.mStringStatus = mStringStatus;
    }

    public String getmStringTotalPages() {
        return mStringTotalPages;
    }

    public void setmStringTotalPages(String mStringTotalPages) {
        this.mStringTotalPages = mStringTotalPages;
    }

    public FaxVO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is fax id, queue, server id, status, pages; the Parcel constructor below
        // reads in exactly this order.
        dest.writeString(this.mStringFax_ID);
        dest.writeString(this.mStringQueue);
        dest.writeString(this.mStringServerFaxId);
        dest.writeString(this.mStringStatus);
        dest.writeString(this.mStringTotalPages);
    }

    /**
     * Reads the five strings back by position; a new field must go in at the same place in both
     * methods, or every later field shifts.
     */
    protected FaxVO(Parcel in) {
        this.mStringFax_ID = in.readString();
        this.mStringQueue = in.readString();
        this.mStringServerFaxId = in.readString();
        this.mStringStatus = in.readString();
        this.mStringTotalPages = in.readString();
    }

    public static final Parcelable.Creator<FaxVO> CREATOR = new Parcelable.Creator<FaxVO>() {
        @Override
        public FaxVO createFromParcel(Parcel source) {
            return new FaxVO(source);
        }

        @Override
        public FaxVO[] newArray(int size) {
            return new FaxVO[size];
        }
    };
}
