/*
 * Describes one language choice as a code, a display name and a selected flag, passable between
 * Android components as a Parcelable. The flag and both strings travel in the parcel in the fixed
 * order flag, code, name, and the Parcel constructor reads them back in that same order.
 */
package com.fenrinor.faxpro.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class LanguageVO implements Parcelable {

    /**
     * Selection state, false by default, so a no-argument instance is an unselected entry with an
     * empty code and name.
     */
    private boolean isCheck = false;
    private String mLanguageCode = "";
    private String mLanguageName = "";

    public LanguageVO() {
    }

    public LanguageVO(boolean isCheck, String mLanguageCode, String mLanguageName) {
        this.isCheck = isCheck;
        this.mLanguageCode = mLanguageCode;
        this.mLanguageName = mLanguageName;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getmLanguageCode() {
        return mLanguageCode;
    }

    public void setmLanguageCode(String mLanguageCode) {
        this.mLanguageCode = mLanguageCode;
    }

    public String getmLanguageName() {
        return mLanguageName;
    }

    public void setmLanguageName(String mLanguageName) {
        this.mLanguageName = mLanguageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag goes out as one byte, true as 1 and false as 0; the reader treats any nonzero
        // byte as true.
        dest.writeByte(this.isCheck ? (byte) 1 : (byte) 0);
        dest.writeString(this.mLanguageCode);
        dest.writeString(this.mLanguageName);
    }

    protected LanguageVO(Parcel in) {
        this.isCheck = in.readByte() != 0;
        this.mLanguageCode = in.readString();
        this.mLanguageName = in.readString();
    }

    public static final Parcelable.Creator<LanguageVO> CREATOR = new Parcelable.Creator<LanguageVO>() {
        @Override
        public LanguageVO createFromParcel(Parcel source) {
            return new LanguageVO(source);
        }

        @Override
        public LanguageVO[] newArray(int size) {
            return new LanguageVO[size];
        }
    };
}
