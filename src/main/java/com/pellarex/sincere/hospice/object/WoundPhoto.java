package com.pellarex.sincere.hospice.object;

import android.graphics.Bitmap;
import android.os.Parcel;

/**
 * A wound photo picked for upload; it behaves like a Document in the grid.
 */
public class WoundPhoto extends Document {

    public WoundPhoto(Bitmap img, int id, boolean inQueue, String name) {
        super(img, id, inQueue, name);
    }

    protected WoundPhoto(Parcel in) {
        super(in);
    }

    public static final Creator<WoundPhoto> CREATOR = new Creator<WoundPhoto>() {
        @Override
        public WoundPhoto createFromParcel(Parcel in) {
            return new WoundPhoto(in);
        }

        @Override
        public WoundPhoto[] newArray(int size) {
            return new WoundPhoto[size];
        }
    };
}
