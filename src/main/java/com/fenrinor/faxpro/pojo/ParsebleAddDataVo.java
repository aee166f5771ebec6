/*
 * Holds one fax record and lets it cross Android component boundaries as a Parcelable. The record
 * has sender and receiver details, ids, subject, status, a file name, a date in both string and
 * Date form, and an open flag. Every field is public and also has a getter and setter, so either
 * route reads or changes the same value. writeToParcel emits the fourteen strings, then the Date
 * as a long, then the flag as a byte, and the Parcel constructor must consume them in that same
 * order.
 */
package com.fenrinor.faxpro.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class ParsebleAddDataVo implements Parcelable {
    /**
     * Only these three fields start as empty strings; the other strings below start as null until
     * set.
     */
    public String Country_Code = "";
    public String Queue = "";
    public String ServerFaxId = "";


    /**
     * The date is stored twice, as text here and as a Date in dateTime; nothing in this class
     * keeps the two in step.
     */
    public String date;
    public String fax_id;
    public String filename;
    public String flag;


    public String receiver_faxno;
    public String receiver_name;
    public String sender_faxno;
    public String sender_name;
    public String status;

    public String subject;
    public String totalpages;

    /**
     * Open state, false by default; it goes into the parcel as a byte after the date.
     */
    public boolean isOpen = false;
    public Date dateTime;

    public String getCountry_Code() {
        return Country_Code;
    }

    public void setCountry_Code(String country_Code) {
        Country_Code = country_Code;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public String getFax_id() {
        return fax_id;
    }

    public void setFax_id(String fax_id) {
        this.fax_id = fax_id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public String getQueue() {
        return Queue;
    }

    public void setQueue(String queue) {
        Queue = queue;
    }

    public String getReceiver_faxno() {
        return receiver_faxno;
    }

    public void setReceiver_faxno(String receiver_faxno) {
        this.receiver_faxno = receiver_faxno;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public String getSender_faxno() {
        return sender_faxno;
    }

    public void setSender_faxno(String sender_faxno) {
        this.sender_faxno = sender_faxno;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getServerFaxId() {
        return ServerFaxId;
    }

    public void setServerFaxId(String serverFaxId) {
        ServerFaxId = serverFaxId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTotalpages() {
        return totalpages;
    }

    public void setTotalpages(String totalpages) {
        this.totalpages = totalpages;
    }

    public ParsebleAddDataVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.Country_Code);
        dest.writeString(this.Queue);
        dest.writeString(this.ServerFaxId);
        dest.writeString(this.date);
        dest.writeString(this.fax_id);
        dest.writeString(this.filename);
        dest.writeString(this.flag);
        dest.writeString(this.receiver_faxno);
        dest.writeString(this.receiver_name);
        dest.writeString(this.sender_faxno);
        dest.writeString(this.sender_name);
        dest.writeString(this.status);
        dest.writeString(this.subject);
        dest.writeString(this.totalpages);
        // A null Date is written as -1; any other Date is written as its milliseconds since the
        // epoch, so the epoch itself is written as 0.
        dest.writeLong(this.dateTime != null ? this.dateTime.getTime() : -1);
        dest.writeByte(this.isOpen ? (byte) 1 : (byte) 0);
    }

    /**
     * Restores the fields by position, so the fourteen string reads must stay in the same order as
     * the writes in writeToParcel.
     */
    protected ParsebleAddDataVo(Parcel in) {
        this.Country_Code = in.readString();
        this.Queue = in.readString();
        this.ServerFaxId = in.readString();
        this.date = in.readString();
        this.fax_id = in.readString();
        this.filename = in.readString();
        this.flag = in.readString();
        this.receiver_faxno = in.readString();
        this.receiver_name = in.readString();
        this.sender_faxno = in.readString();
        this.sender_name = in.readString();
        this.status = in.readString();
        this.subject = in.readString();
        this.totalpages = in.readString();
        // Reading -1 restores a null Date, matching the write side; any other value becomes a Date
        // at that many milliseconds.
        long tmpDateTime = in.readLong();
        this.dateTime = tmpDateTime == -1 ? null : new Date(tmpDateTime);
        // Read last because the flag byte was written last; any nonzero byte counts as true.
        this.isOpen = in.readByte() != 0;
    }

    @Override
    public String toString() {
        return getFax_id();
    }

    public static final Parcelable.Creator<ParsebleAddDataVo> CREATOR = new Parcelable.Creator<ParsebleAddDataVo>() {
        @Override
        public ParsebleAddDataVo createFromParcel(Parcel source) {
            return new ParsebleAddDataVo(source);
        }

        @Override
        public ParsebleAddDataVo[] newArray(int size) {
            return new ParsebleAddDataVo[size];
        }
    };
}
