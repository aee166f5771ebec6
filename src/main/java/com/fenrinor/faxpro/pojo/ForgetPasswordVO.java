/*
 * Carries one email flag between Android components as a Parcelable, writing and reading it as a
 * single string in the parcel.
 */
package com.fenrinor.faxpro.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class ForgetPasswordVO implements Parcelable {
    /**
     * Public and with no default, so it is null until set, and code can change it directly as well
     * as through the setter.
     */
    public String emailflag;

    public ForgetPasswordVO() {
    }

    public String getEmailflag() {
        return emailflag;
    }

    public void setEmailflag(String emailflag) {
        this.emailflag = emailflag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.emailflag);
    }

    /**
     * Restores the flag from the one string that writeToParcel wrote.
     */
    protected ForgetPasswordVO(Parcel in) {
        this.emailflag = in.readString();
    }

    public static final Creator<ForgetPasswordVO> CREATOR = new Creator<ForgetPasswordVO>() {
        @Override
        public ForgetPasswordVO createFromParcel(Parcel source) {
            return new ForgetPasswordVO(source);
        }

        @Override
        public ForgetPasswordVO[] newArray(int size) {
            return new ForgetPasswordVO[size];
        }
    };
}
