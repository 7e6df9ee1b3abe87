package com.pellarex.sincere.hospice.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A photo picked for upload, shown in a grid cell with a checkbox that queues it. The cell's
 * views are not parcelled; the adapter hands them over again on every bind.
 */
public class Document implements Parcelable {
    private Bitmap img;
    private int id;
    private boolean inQueue;
    private String name;
    private transient CheckBox cb;
    private transient ImageView iv;

    public Document(Bitmap img, int id, boolean inQueue, String name) {
        this.img = img;
        this.id = id;
        this.inQueue = inQueue;
        this.name = name;
    }

    protected Document(Parcel in) {
        img = in.readParcelable(Bitmap.class.getClassLoader());
        id = in.readInt();
        inQueue = in.readByte() != 0;
        name = in.readString();
    }

    public Bitmap getImg() {
        return img;
    }

    public int getId() {
        return id;
    }

    public boolean isInQueue() {
        return inQueue;
    }

    public String getName() {
        return name;
    }

    public void setCb(CheckBox cb) {
        this.cb = cb;
    }

    public void setIv(ImageView iv) {
        this.iv = iv;
    }

    /**
     * Ticking the checkbox queues the photo for upload; unticking takes it out.
     */
    public void setCBListener() {
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                inQueue = isChecked;
            }
        });
    }

    /**
     * Tapping the thumbnail shows the photo in preview and hides the preview hint.
     */
    public void setImgListener(final ImageView preview, final TextView previewText, Context context) {
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preview.setImageBitmap(img);
                previewText.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(img, flags);
        dest.writeInt(id);
        dest.writeByte((byte) (inQueue ? 1 : 0));
        dest.writeString(name);
    }

    public static final Creator<Document> CREATOR = new Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel in) {
            return new Document(in);
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };
}
