package com.fenrinor.faxpro.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The send-fax reply: success "true" or "false", the server's id of the queued fax (JSON key
 * fax_id) and a message. All default to "", so callers can compare them without null checks.
 */
public class GetFlagVo implements Parcelable {
    private String success = "";
    @Expose
    @SerializedName("fax_id")
    private String faxId = "";
    private String message = "";

    public GetFlagVo() {
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getFaxId() {
        return faxId;
    }

    public void setFaxId(String faxId) {
        this.faxId = faxId;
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
     * Writes success, faxId, message; the Parcel constructor reads them back in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.success);
        dest.writeString(this.faxId);
        dest.writeString(this.message);
    }

    protected GetFlagVo(Parcel in) {
        this.success = in.readString();
        this.faxId = in.readString();
        this.message = in.readString();
    }

    public static final Creator<GetFlagVo> CREATOR = new Creator<GetFlagVo>() {
        @Override
        public GetFlagVo createFromParcel(Parcel source) {
            return new GetFlagVo(source);
        }

        @Override
        public GetFlagVo[] newArray(int size) {
            return new GetFlagVo[size];
        }
    };
}
