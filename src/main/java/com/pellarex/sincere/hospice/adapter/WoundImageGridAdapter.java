/*
 * Fills a grid with wound images, one for each file name in RecyclerViewData.woundImageUrl. Each
 * image loads through Glide from a URL built from string resources, the agency id and the file
 * name, with the user token sent as a MobileWebserviceToken header. Both values come from the
 * hosting WoundImageActivity, which the context must be. Tapping an image hands the bitmap now in
 * its ImageView to that activity's showImageFullscreen.
 */
package com.pellarex.sincere.hospice.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.WoundImageActivity;
import com.pellarex.sincere.hospice.object.RecyclerViewData;

import java.util.Collections;
import java.util.List;

class WoundImageGridAdapter extends RecyclerView.Adapter<WoundImageGridAdapter.NavViewHolder> {
    private LayoutInflater inflater;
    private List<RecyclerViewData> data = Collections.emptyList();
    private Context context;

    WoundImageGridAdapter(Context context, List<RecyclerViewData> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.wound_image_grid, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position) {
        RecyclerViewData current = data.get(position);
        // The file name is appended as is, after "GetWoundImageByFilename/" and the agency id,
        // with a slash between them.
        String url = context.getString(R.string.protocol) + context.getString(R.string.url_ip) + context.getString(R.string.url_main) + "GetWoundImageByFilename/" + ((WoundImageActivity) context).agencyId + "/" + current.woundImageUrl;
        LazyHeaders headers = new LazyHeaders.Builder().addHeader("MobileWebserviceToken", ((WoundImageActivity) context).userToken).build();
        // Glide ties the load to holder.image, so rebinding the holder replaces the earlier
        // request for that view. The placeholder shows until the bitmap arrives.
        Glide.with(context)
                .load(new GlideUrl(url, headers))
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.ic_photo_grey_600_48dp)
                .into(holder.image);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No new download happens on tap; the bitmap passed on is the center-cropped one
                // Glide put in the view.
                Bitmap photo = ((BitmapDrawable) holder.image.getDrawable()).getBitmap();
                ((WoundImageActivity) context).showImageFullscreen(photo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        NavViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
