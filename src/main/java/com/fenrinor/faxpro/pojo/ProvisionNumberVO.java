package com.fenrinor.faxpro.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The reply to buying or renewing a fax number: success "true" or "false", the number, its
 * expiry (epoch seconds, as text) and a message.
 */
public class ProvisionNumberVO implements Parcelable {
    private String success = "";
    private String number = "";
    private String expiration_date = "";
    private String message = "";

    public ProvisionNumberVO() {
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getExpiration_date() {
        return expiration_date;
    }

    public void setExpiration_date(String expiration_date) {
        this.expiration_date = expiration_date;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes success, number, expiration_date, message; the Parcel constructor reads them back in
     * the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.success);
        dest.writeString(this.number);
        dest.writeString(this.expiration_date);
        dest.writeString(this.message);
    }

    protected ProvisionNumberVO(Parcel in) {
        this.success = in.readString();
        this.number = in.readString();
        this.expiration_date = in.readString();
        this.message = in.readString();
    }

    public static final Creator<ProvisionNumberVO> CREATOR = new Creator<ProvisionNumberVO>() {
        @Override
        public ProvisionNumberVO createFromParcel(Parcel source) {
            return new ProvisionNumberVO(source);
        }

        @Override
        public ProvisionNumberVO[] newArray(int size) {
            return new ProvisionNumberVO[size];
        }
    };
}
