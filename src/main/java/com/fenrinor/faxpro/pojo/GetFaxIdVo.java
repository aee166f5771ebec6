/*
 * Holds a single fax id string and passes it between Android components as a Parcelable, writing
 * and reading that one value.
 */
package com.fenrinor.faxpro.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class GetFaxIdVo implements Parcelable {
    /**
     * Starts as the empty string, so an instance made with the no-argument constructor returns ""
     * until an id is set.
     */
    private String fax_id = "";

    public GetFaxIdVo() {
    }

    public GetFaxIdVo(String fax_id) {
        this.fax_id = fax_id;
    }

    public String getFax_id() {
        return fax_id;
    }

    public void setFax_id(String fax_id) {
        this.fax_id = fax_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fax_id);
    }

    /**
     * Reads back the one string written by writeToParcel.
     */
    protected GetFaxIdVo(Parcel in) {
        this.fax_id = in.readString();
    }

    public static final Creator<GetFaxIdVo> CREATOR = new Creator<GetFaxIdVo>() {
        @Override
        public GetFaxIdVo createFromParcel(Parcel source) {
            return new GetFaxIdVo(source);
        }

        @Override
        public GetFaxIdVo[] newArray(int size) {
            return new GetFaxIdVo[size];
        }
    };
}
