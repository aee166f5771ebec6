/*
 * Wraps a list of fax status records and passes them between Android components as a Parcelable.
 * Each record is a set of eight strings, such as id, cost, page count, status, and request and
 * completion times. The outer class parcels the list through CheckStatusVO.CREATOR, and each
 * record writes and reads its strings in declaration order. No value is parsed or checked here:
 * numbers, times and the test flag all stay as text.
 */
package com.fenrinor.faxpro.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SendFaxCheckStatusVO implements Parcelable {
    /**
     * This field is package-private and left null by the no-argument constructor, unlike the other
     * list wrappers. getResources therefore returns null until setResources or unparcelling
     * assigns a list.
     */
    List<CheckStatusVO> resources;

    public SendFaxCheckStatusVO() {
    }

    protected SendFaxCheckStatusVO(Parcel in) {
        // Yields null when the parcel holds a null list, and an empty list when it holds a
        // zero-length one.
        resources = in.createTypedArrayList(CheckStatusVO.CREATOR);
    }

    public List<CheckStatusVO> getResources() {
        return resources;
    }

    public void setResources(List<CheckStatusVO> resources) {
        this.resources = resources;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.resources);
    }

    public static final Creator<SendFaxCheckStatusVO> CREATOR = new Creator<SendFaxCheckStatusVO>() {
        @Override
        public SendFaxCheckStatusVO createFromParcel(Parcel in) {
            return new SendFaxCheckStatusVO(in);
        }

        @Override
        public SendFaxCheckStatusVO[] newArray(int size) {
            return new SendFaxCheckStatusVO[size];
        }
    };

    public static class CheckStatusVO implements Parcelable{
        /**
         * Every field starts as an empty string. However, readString returns null for a null
         * written by writeString, so an unparcelled record can hold nulls.
         */
        private String completed_at = "";
        private String cost = "";
        private String direction = "";
        private String id = "";
        /**
         * Kept as a string, not a boolean; whatever text arrives is passed through unchanged.
         */
        private String is_test = "";
        private String num_pages = "";
        private String requested_at = "";
        private String status = "";

        public CheckStatusVO() {
        }

        protected CheckStatusVO(Parcel in) {
            // The read sequence (completed_at, cost, direction, id, is_test, num_pages,
            // requested_at, status) must stay identical to writeToParcel's. Inserting a field in
            // only one of them shifts every later value into the wrong field.
            completed_at = in.readString();
            cost = in.readString();
            direction = in.readString();
            id = in.readString();
            is_test = in.readString();
            num_pages = in.readString();
            requested_at = in.readString();
            status = in.readString();
        }

        public static final Creator<CheckStatusVO> CREATOR = new Creator<CheckStatusVO>() {
            @Override
            public CheckStatusVO createFromParcel(Parcel in) {
                return new CheckStatusVO(in);
            }

            @Override
            public CheckStatusVO[] newArray(int size) {
                return new CheckStatusVO[size];
            }
        };

        public String getCompleted_at() {
            return completed_at;
        }

        public void setCompleted_at(String completed_at) {
            this.completed_at = completed_at;
        }

        public String getCost() {
            return cost;
        }

        public void setCost(String cost) {
            this.cost = cost;
        }

        public String getDirection() {
            return direction;
        }

        public void setDirection(String direction) {
            this.direction = direction;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIs_test() {
            return is_test;
        }

        public void setIs_test(String is_test) {
            this.is_test = is_test;
        }

        public String getNum_pages() {
            return num_pages;
        }

        public void setNum_pages(String num_pages) {
            this.num_pages = num_pages;
        }

        public String getRequested_at() {
            return requested_at;
        }

        public void setRequested_at(String requested_at) {
            this.requested_at = requested_at;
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
            dest.writeString(completed_at);
            dest.writeString(cost);
            dest.writeString(direction);
            dest.writeString(id);
            dest.writeString(is_test);
            dest.writeString(num_pages);
            dest.writeString(requested_at);
            dest.writeString(status);
        }
    }
}
