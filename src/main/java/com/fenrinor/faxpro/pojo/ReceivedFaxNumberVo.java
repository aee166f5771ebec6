/*
 * Carries a list of fax-number records between Android components as a Parcelable. Each record has
 * expiry and purchase date strings, a fax count, a status and an active flag. The outer class
 * parcels the list through the nested class's CREATOR, and each element writes its seven strings
 * and then its flag in one order that its Parcel constructor reads back. Two getters shape values
 * on the way out: one parses the expiry string to a long, and one substitutes "0" for an empty
 * count.
 */
package com.fenrinor.faxpro.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ReceivedFaxNumberVo implements Parcelable {

    private List<GetDataDetail> data;

    /**
     * Begins with an empty list. setData swaps in the caller's own list, and a null list survives
     * parcelling as null.
     */
    public ReceivedFaxNumberVo(){
        data = new ArrayList<>();
    }

    public List<GetDataDetail> getData() {
        return data;
    }

    public void setData(List<GetDataDetail> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.data);
    }

    protected ReceivedFaxNumberVo(Parcel in) {
        this.data = in.createTypedArrayList(GetDataDetail.CREATOR);
    }

    public static final Creator<ReceivedFaxNumberVo> CREATOR = new Creator<ReceivedFaxNumberVo>() {
        @Override
        public ReceivedFaxNumberVo createFromParcel(Parcel source) {
            return new ReceivedFaxNumberVo(source);
        }

        @Override
        public ReceivedFaxNumberVo[] newArray(int size) {
            return new ReceivedFaxNumberVo[size];
        }
    };

    public static class GetDataDetail implements Parcelable{
        private String expiration_date = "";
        private String expiredDate = "";
        private String fax_count = "";
        private String i_date = "";
        /**
         * Declared between the strings but parcelled after all of them; only the write and read
         * order matters, not declaration order.
         */
        private boolean isActive = false;
        private String number = "";
        private String purchaseDate = "";
        private String status = "";

        public GetDataDetail() {

        }

        protected GetDataDetail(Parcel in) {
            expiration_date = in.readString();
            expiredDate = in.readString();
            fax_count = in.readString();
            i_date = in.readString();
            number = in.readString();
            purchaseDate = in.readString();
            status = in.readString();
            // Read last to match writeToParcel, which writes the flag after status; any non-zero
            // byte means true.
            isActive = in.readByte() != 0;
        }

        public static final Creator<GetDataDetail> CREATOR = new Creator<GetDataDetail>() {
            @Override
            public GetDataDetail createFromParcel(Parcel in) {
                return new GetDataDetail(in);
            }

            @Override
            public GetDataDetail[] newArray(int size) {
                return new GetDataDetail[size];
            }
        };

        public String getExpiration_date() {
            return expiration_date;
        }

        public long getExpirationDate(){
            // Parses the whole string as a base-10 long, e.g. "12345" gives 12345L. The default
            // empty string, any non-digit text, or null throws NumberFormatException, so callers
            // need a numeric value set first.
            return Long.parseLong(expiration_date);
        }

        public void setExpiration_date(String expiration_date) {
            this.expiration_date = expiration_date;
        }

        public String getExpiredDate() {
            return expiredDate;
        }

        public void setExpiredDate(String expiredDate) {
            this.expiredDate = expiredDate;
        }

        public String getFax_count() {
            // Returns "0" only for the empty string, e.g. "" gives "0" and "7" gives "7", and a
            // null count makes length() throw NullPointerException. The stored value is unchanged,
            // and writeToParcel still parcels the raw field.
            return fax_count.length() > 0 ? fax_count : "0";
        }

        public void setFax_count(String fax_count) {
            this.fax_count = fax_count;
        }

        public String getI_date() {
            return i_date;
        }

        public void setI_date(String i_date) {
            this.i_date = i_date;
        }

        public boolean isActive() {
            return isActive;
        }

        public void setActive(boolean active) {
            isActive = active;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getPurchaseDate() {
            return purchaseDate;
        }

        public void setPurchaseDate(String purchaseDate) {
            this.purchaseDate = purchaseDate;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.expiration_date);
            dest.writeString(this.expiredDate);
            dest.writeString(this.fax_count);
            dest.writeString(this.i_date);
            dest.writeString(this.number);
            dest.writeString(this.purchaseDate);
            dest.writeString(this.status);
            dest.writeByte((byte) (this.isActive ? 1 : 0));
        }
    }
}
