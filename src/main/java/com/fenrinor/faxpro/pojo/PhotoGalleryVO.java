/*
 * Holds one gallery photo entry (an image path, two bitmaps and two flags) so it can pass between
 * Android components as a Parcelable. writeToParcel writes the fields in a fixed sequence, and the
 * Parcel constructor reads them back in the same sequence: path, photo bitmap, check flag,
 * destination bitmap, visibility flag. The two methods must therefore be edited together.
 */
package com.fenrinor.faxpro.pojo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class PhotoGalleryVO implements Parcelable {

    private Bitmap bitmapPhoto = null;
    private boolean check;
    private Bitmap destinationBitmap;
    private boolean setDeleteButtonVisibility = false;
    private String strImagePath;

    public PhotoGalleryVO() {
    }

    /**
     * Reads must follow writeToParcel's order exactly. Swapping two of them would, for example,
     * hand a bitmap slot's data to readByte and misalign every later field.
     */
    protected PhotoGalleryVO(Parcel in) {
        strImagePath = in.readString();
        // A null bitmap written by writeParcelable comes back as null here.
        bitmapPhoto = in.readParcelable(Bitmap.class.getClassLoader());
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        check = in.readByte() != 0;
        destinationBitmap = in.readParcelable(Bitmap.class.getClassLoader());
        setDeleteButtonVisibility = in.readByte() != 0;
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild instances from a
     * parcel.
     */
    public static final Creator<PhotoGalleryVO> CREATOR = new Creator<PhotoGalleryVO>() {
        @Override
        public PhotoGalleryVO createFromParcel(Parcel in) {
            return new PhotoGalleryVO(in);
        }

        @Override
        public PhotoGalleryVO[] newArray(int size) {
            return new PhotoGalleryVO[size];
        }
    };

    public Bitmap getBitmapPhoto() {
        return bitmapPhoto;
    }

    public void setBitmapPhoto(Bitmap bitmapPhoto) {
        this.bitmapPhoto = bitmapPhoto;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public Bitmap getDestinationBitmap() {
        return destinationBitmap;
    }

    public void setDestinationBitmap(Bitmap destinationBitmap) {
        this.destinationBitmap = destinationBitmap;
    }

    public boolean isSetDeleteButtonVisibility() {
        return setDeleteButtonVisibility;
    }

    public void setSetDeleteButtonVisibility(boolean setDeleteButtonVisibility) {
        this.setDeleteButtonVisibility = setDeleteButtonVisibility;
    }

    public String getStrImagePath() {
        return strImagePath;
    }

    public void setStrImagePath(String strImagePath) {
        this.strImagePath = strImagePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(strImagePath);
        dest.writeParcelable(bitmapPhoto, flags);
        dest.writeByte((byte) (check ? 1 : 0));
        dest.writeParcelable(destinationBitmap, flags);
        dest.writeByte((byte) (setDeleteButtonVisibility ? 1 : 0));
    }
}
