package com.fenrinor.faxpro.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The login reply: flag "true" or "false", a message, and the user id when the login succeeded.
 * FragmentLogin also stores it as JSON in the preferences for remember-me.
 */
public class GetLoginResponseVO implements Parcelable {
    private String flag = "";
    private String msg = "";
    private String user_id = "";

    public GetLoginResponseVO() {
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

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes flag, msg, user_id; the Parcel constructor reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.flag);
        dest.writeString(this.msg);
        dest.writeString(this.user_id);
    }

    protected GetLoginResponseVO(Parcel in) {
        this.flag = in.readString();
        this.msg = in.readString();
        this.user_id = in.readString();
    }

    public static final Creator<GetLoginResponseVO> CREATOR = new Creator<GetLoginResponseVO>() {
        @Override
        public GetLoginResponseVO createFromParcel(Parcel source) {
            return new GetLoginResponseVO(source);
        }

        @Override
        public GetLoginResponseVO[] newArray(int size) {
            return new GetLoginResponseVO[size];
        }
    };
}
