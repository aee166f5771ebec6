/*
 * Carries one email flag string between Android components as a Parcelable; that single field is
 * written to the parcel and read back from it as one string.
 */
package com.fenrinor.faxpro.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckEmailVO implements Parcelable {
    private String emailflag = "";

    public CheckEmailVO() {
    }

    public CheckEmailVO(String emailflag) {
        this.emailflag = emailflag;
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
     * Rebuilds the object by reading the one string that writeToParcel wrote; a flag that was null
     * when written comes back as null, not as the empty default.
     */
    protected CheckEmailVO(Parcel in) {
        this.emailflag = in.readString();
    }

    public static final Creator<CheckEmailVO> CREATOR = new Creator<CheckEmailVO>() {
        @Override
        public CheckEmailVO createFromParcel(Parcel source) {
            return new CheckEmailVO(source);
        }

        @Override
        public CheckEmailVO[] newArray(int size) {
            return new CheckEmailVO[size];
        }
    };
}
