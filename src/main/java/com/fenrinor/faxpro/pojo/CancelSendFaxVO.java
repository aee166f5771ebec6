package com.fenrinor.faxpro.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The cancel-fax reply: success "true" when the queued fax was cancelled, otherwise "false" with
 * the reason in message.
 */
public class CancelSendFaxVO implements Parcelable {
    private String success = "";
    private String message = "";

    public CancelSendFaxVO() {
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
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
     * Writes success then message; the Parcel constructor reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.success);
        dest.writeString(this.message);
    }

    protected CancelSendFaxVO(Parcel in) {
        this.success = in.readString();
        this.message = in.readString();
    }

    public static final Creator<CancelSendFaxVO> CREATOR = new Creator<CancelSendFaxVO>() {
        @Override
        public CancelSendFaxVO createFromParcel(Parcel source) {
            return new CancelSendFaxVO(source);
        }

        @Override
        public CancelSendFaxVO[] newArray(int size) {
            return new CancelSendFaxVO[size];
        }
    };
}
