/*
 * Describes one received fax: sender, number, id, page count, two date strings, download and queue
 * flags, and a Date used for ordering. It also stores references to an ImageView, a ProgressBar
 * and a RelativeLayout next to the data. Its data fields match
 * ReceiveFaxNumberDetailVo.GetReceiveFaxDataDetail, but this class is not Parcelable. Sorting a
 * list of it compares dateTime alone.
 */
package com.fenrinor.faxpro.pojo;

import android.support.annotation.NonNull;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Date;

public class ReceiveFaxNumberDetailResultVo implements Comparable<ReceiveFaxNumberDetailResultVo> {
    /**
     * Only this field drives compareTo. Nothing here derives it from faxReceivedDate or i_date, so
     * it must be set separately.
     */
    private Date dateTime;
    /**
     * The string fields start as empty strings rather than null, though a setter can still store
     * null.
     */
    private String faxReceivedDate = "";
    private String fax_from = "";
    private String fax_id = "";
    private String fax_no = "";
    private String i_date = "";
    private boolean isDownload = false;
    private boolean isQueue = false;
    /**
     * These widget references start null and change only through their setters, so code reading
     * them must allow for null.
     */
    private ImageView mImageView = null;
    private ProgressBar mProgressBar = null;
    private RelativeLayout mRelativeLayout = null;
    private String num_pages = "";

    /**
     * Orders by dateTime ascending, so sorting puts the oldest first. A null dateTime (no date or
     * one that could not be read) comes before every date.
     */
    @Override
    public int compareTo(@NonNull ReceiveFaxNumberDetailResultVo o) {
        if (getDateTime() == null || o.getDateTime() == null) {
            // Each side maps to 0 if null and 1 otherwise, then the two are subtracted. This null
            // and other set gives 0 - 1 = -1; this set and other null gives 1 - 0 = 1; both null
            // gives 0, so they count as equal.
            return (getDateTime() == null ? 0 : 1) - (o.getDateTime() == null ? 0 : 1);
        }
        return getDateTime().compareTo(o.getDateTime());
    }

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

    public ImageView getmImageView() {
        return mImageView;
    }

    public void setmImageView(ImageView mImageView) {
        this.mImageView = mImageView;
    }

    public ProgressBar getmProgressBar() {
        return mProgressBar;
    }

    public void setmProgressBar(ProgressBar mProgressBar) {
        this.mProgressBar = mProgressBar;
    }

    public RelativeLayout getmRelativeLayout() {
        return mRelativeLayout;
    }

    public void setmRelativeLayout(RelativeLayout mRelativeLayout) {
        this.mRelativeLayout = mRelativeLayout;
    }
}
