package com.fenrinor.faxpro.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The registration reply: flag "true" or "false" and a message (why a registration was refused).
 */
public class GetRegistrationResponseVO implements Parcelable {
    private String flag = "";
    private String msg = "";

    public GetRegistrationResponseVO() {
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes flag then msg; the Parcel constructor reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.flag);
        dest.writeString(this.msg);
    }

    protected GetRegistrationResponseVO(Parcel in) {
        this.flag = in.readString();
        this.msg = in.readString();
    }

    public static final Creator<GetRegistrationResponseVO> CREATOR = new Creator<GetRegistrationResponseVO>() {
        @Override
        public GetRegistrationResponseVO createFromParcel(Parcel source) {
            return new GetRegistrationResponseVO(source);
        }

        @Override
        public GetRegistrationResponseVO[] newArray(int size) {
            return new GetRegistrationResponseVO[size];
        }
    };
}
