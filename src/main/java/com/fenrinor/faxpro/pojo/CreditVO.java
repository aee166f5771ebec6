package com.fenrinor.faxpro.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The credit reply: the user's balance after the add or deduct, as text (FaxCredit parses it).
 */
public class CreditVO implements Parcelable {
    private String credits = "";

    public CreditVO() {
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.credits);
    }

    protected CreditVO(Parcel in) {
        this.credits = in.readString();
    }

    public static final Creator<CreditVO> CREATOR = new Creator<CreditVO>() {
        @Override
        public CreditVO createFromParcel(Parcel source) {
            return new CreditVO(source);
        }

        @Override
        public CreditVO[] newArray(int size) {
            return new CreditVO[size];
        }
    };
}
