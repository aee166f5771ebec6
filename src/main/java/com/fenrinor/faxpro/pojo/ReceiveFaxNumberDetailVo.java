/*
 * Carries a list of received-fax records between Android components as a Parcelable. The outer
 * object writes the list with writeTypedList and rebuilds it with createTypedArrayList through the
 * nested class's CREATOR, which calls that class's Parcel constructor once per element. Each
 * element marshals its date as a long and its other fields as strings and bytes. Its writeToParcel
 * and Parcel constructor share one fixed field order.
 */
package com.fenrinor.faxpro.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReceiveFaxNumberDetailVo implements Parcelable {

    private List<GetReceiveFaxDataDetail> data;

    /**
     * Starts with an empty list, so getData returns a usable list until setData replaces it.
     */
    public ReceiveFaxNumberDetailVo() {
        data = new ArrayList<>();
    }

    public List<GetReceiveFaxDataDetail> getData() {
        return data;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show through
     * getData.
     */
    public void setData(List<GetReceiveFaxDataDetail> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a -1 count, and createTypedArrayList then returns null. A
        // parcelled null therefore stays null rather than becoming empty.
        dest.writeTypedList(this.data);
    }

    protected ReceiveFaxNumberDetailVo(Parcel in) {
        this.data = in.createTypedArrayList(GetReceiveFaxDataDetail.CREATOR);
    }

    public static final Creator<ReceiveFaxNumberDetailVo> CREATOR = new Creator<ReceiveFaxNumberDetailVo>() {
        @Override
        public ReceiveFaxNumberDetailVo createFromParcel(Parcel source) {
            return new ReceiveFaxNumberDetailVo(source);
        }

        @Override
        public ReceiveFaxNumberDetailVo[] newArray(int size) {
            return new ReceiveFaxNumberDetailVo[size];
        }
    };


    /**
     * Holds one received fax; its fields match ReceiveFaxNumberDetailResultVo's data fields,
     * without the view references.
     */
    public static class GetReceiveFaxDataDetail implements Parcelable{

        private Date dateTime;
        private String faxReceivedDate = "";
        private String fax_from = "";
        private String fax_id = "";
        private String fax_no = "";
        private String i_date = "";
        private boolean isDownload = false;
        private boolean isQueue = false;
        private String num_pages = "";

        public GetReceiveFaxDataDetail() {

        }

        protected GetReceiveFaxDataDetail(Parcel in) {
            // The date travels as epoch milliseconds, with -1 reserved for null. For example, a
            // Date of 1000 ms is written as 1000 and read back as new Date(1000), while the Date
            // at exactly -1 ms reads back as null.
            long tmpDateTime = in.readLong();
            dateTime = tmpDateTime == -1 ? null : new Date(tmpDateTime);
            // Strings are read in the same order writeToParcel writes them. writeString accepts
            // null and readString then returns null, so the empty-string defaults do not survive a
            // null value.
            faxReceivedDate = in.readString();
            fax_from = in.readString();
            fax_id = in.readString();
            fax_no = in.readString();
            i_date = in.readString();
            // These are two single bytes, download then queue; any non-zero byte reads as true.
            isDownload = in.readByte() != 0;
            isQueue = in.readByte() != 0;
            num_pages = in.readString();
        }

        public static final Creator<GetReceiveFaxDataDetail> CREATOR = new Creator<GetReceiveFaxDataDetail>() {
            @Override
            public GetReceiveFaxDataDetail createFromParcel(Parcel in) {
                return new GetReceiveFaxDataDetail(in);
            }

            @Override
            public GetReceiveFaxDataDetail[] newArray(int size) {
                return new GetReceiveFaxDataDetail[size];
            }
        };

        public Date getDateTime() {
            return dateTime;
        }

        public void setDateTime(Date dateTime) {
            this.dateTime = dateTime;
        }

        public String getFax_from() {
            return fax_from;
        }

        public void setFax_from(String fax_from) {
            this.fax_from = fax_from;
        }

        public String getFax_id() {
            return fax_id;
        }

        public void setFax_id(String fax_id) {
            this.fax_id = fax_id;
        }

        public String getFax_no() {
            return fax_no;
        }

        public void setFax_no(String fax_no) {
            this.fax_no = fax_no;
        }

        public String getFaxReceivedDate() {
            return faxReceivedDate;
        }

        public void setFaxReceivedDate(String faxReceivedDate) {
            this.faxReceivedDate = faxReceivedDate;
        }

        public String getI_date() {
            return i_date;
        }

        public void setI_date(String i_date) {
            this.i_date = i_date;
        }

        public boolean isDownload() {
            return isDownload;
        }

        public void setDownload(boolean download) {
            isDownload = download;
        }

        public boolean isQueue() {
            return isQueue;
        }

        public void setQueue(boolean queue) {
            isQueue = queue;
        }

        public String getNum_pages() {
            return num_pages;
        }

        public void setNum_pages(String num_pages) {
            this.num_pages = num_pages;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(dateTime != null ? dateTime.getTime() : -1);
            dest.writeString(faxReceivedDate);
            dest.writeString(fax_from);
            dest.writeString(fax_id);
            dest.writeString(fax_no);
            dest.writeString(i_date);
            dest.writeByte((byte) (isDownload ? 1 : 0));
            dest.writeByte((byte) (isQueue ? 1 : 0));
            dest.writeString(num_pages);
        }
    }
}
