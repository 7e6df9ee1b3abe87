/*
 * Shows uploaded documents as cards with a name, a creation date and a thumbnail that Glide
 * fetches over HTTP with a token header; tapping a thumbnail hands its bitmap to DocumentActivity
 * for full-screen display. The Context must be a DocumentActivity. The adapter reads agencyId,
 * patientId and userToken from it, and reads and writes isFirst, isSecond, firstDocument and
 * secondDocument to mark which rows get an extra top margin. On tablets, even and odd positions
 * get mirrored side margins.
 */
package com.pellarex.sincere.hospice.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.DocumentActivity;
import com.pellarex.sincere.hospice.helper.Converter;
import com.pellarex.sincere.hospice.object.RecyclerViewData;

import java.util.Collections;
import java.util.List;

public class DocumentListAdapter extends RecyclerView.Adapter<DocumentListAdapter.NavViewHolder> {

    private List<RecyclerViewData> data = Collections.emptyList();
    private LayoutInflater inflater;
    public static int intent;
    private Context context;

    public DocumentListAdapter(Context context, List<RecyclerViewData> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.document_row, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, final int position) {
        RecyclerViewData current = data.get(position);

        holder.documentName.setText(current.uploadedDocument.getFileName());
        holder.date.setText(current.uploadedDocument.getCreateDate());

        // leftRight is the outer side margin and smallMargin the inner one: 8 and 4 from API 21,
        // otherwise 4 and 2.
        int leftRight;
        int smallMargin;

        // Smaller margins before Lollipop
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            leftRight = 4;
            smallMargin = 2;
        } else {
            leftRight = 8;
            smallMargin = 4;
        }

        if (context.getResources().getBoolean(R.bool.isTablet)) {
            // The second-document check runs before the first-document one, so the bind that
            // consumes isFirst cannot also claim secondDocument. With both flags set, the first
            // bound row becomes firstDocument and the next bound row becomes secondDocument.
            if (((DocumentActivity) context).isSecond &&
                    !((DocumentActivity) context).isFirst) {
                ((DocumentActivity) context).secondDocument = current.uploadedDocument;
                ((DocumentActivity) context).isSecond = false;
            }

            if (((DocumentActivity) context).isFirst) {
                ((DocumentActivity) context).firstDocument = current.uploadedDocument;
                ((DocumentActivity) context).isFirst = false;
            }

            // Documents are compared by reference, so only the exact objects recorded above get
            // the top margin of 8; all other rows get 0.
            if (((DocumentActivity) context).firstDocument ==
                    current.uploadedDocument ||
                    ((DocumentActivity) context).secondDocument ==
                            current.uploadedDocument) {
                setMarginParams(holder.cardView, leftRight, 8, leftRight, leftRight);
            } else {
                setMarginParams(holder.cardView, leftRight, 0, leftRight, leftRight);
            }

            // This runs after setMarginParams and changes only the sides, keeping the top and
            // bottom just set. On API 21+, position 0 gets 8 left and 4 right, and position 1 gets
            // 4 left and 8 right.
            if (holder.getAdapterPosition() == 0 ||
                    holder.getAdapterPosition() % 2 == 0) {
                setLeftRightMargin(holder.cardView, leftRight, smallMargin);
            }

            if (holder.getAdapterPosition() % 2 == 1) {
                setLeftRightMargin(holder.cardView, smallMargin, leftRight);
            }
        } else {
            // Phones record only the first document, so a single row gets the extra top margin.
            if (((DocumentActivity) context).isFirst) {
                ((DocumentActivity) context).firstDocument = current.uploadedDocument;
                ((DocumentActivity) context).isFirst = false;
            }

            if (((DocumentActivity) context).firstDocument ==
                    current.uploadedDocument) {
                setMarginParams(holder.cardView, leftRight, 8, leftRight, leftRight);
            } else {
                setMarginParams(holder.cardView, leftRight, 0, leftRight, leftRight);
            }
        }

        // The address is the protocol, host and base path from string resources, followed by
        // GetPatientDocumentFile/agencyId/patientId/fileName.
        String URL = context.getString(R.string.protocol)
                + context.getString(R.string.url_ip)
                + context.getString(R.string.url_main)
                + "GetPatientDocumentFile/" +
                ((DocumentActivity) context).agencyId + "/" +
                ((DocumentActivity) context).patientId + "/"
                + current.uploadedDocument.getFileName();

        System.out.println(URL);

        // The token travels as a MobileWebserviceToken header on the Glide request. The
        // placeholder shows until the centre-cropped bitmap is loaded.
        LazyHeaders httpHeaders = new LazyHeaders.Builder()
                .addHeader("MobileWebserviceToken", ((DocumentActivity) context).userToken)
                .build();

        GlideUrl glideUrl = new GlideUrl(URL, httpHeaders);

        Glide
                .with(context)
                .load(glideUrl)
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.ic_photo_grey_600_48dp)
                .into(holder.image);

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap reads the bitmap from whatever drawable the ImageView holds at that
                // moment and casts it to BitmapDrawable.
                Bitmap photo = ((BitmapDrawable) holder.image.getDrawable()).getBitmap();
                ((DocumentActivity) context).showImageFullscreen(photo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder {

        TextView date;
        TextView documentName;
        ImageView image;
        CardView cardView;

        NavViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            documentName = (TextView) itemView.findViewById(R.id.documentName);
            image = (ImageView) itemView.findViewById(R.id.image);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
        }
    }

    private void setMarginParams(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(
                new Converter().dipToPixels(context, left),
                new Converter().dipToPixels(context, top),
                new Converter().dipToPixels(context, right),
                new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(params);
    }

    /**
     * Unlike setMarginParams, this keeps the current top and bottom margins and converts only the
     * left and right values.
     */
    private void setLeftRightMargin(View view, int left, int right) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(
                new Converter().dipToPixels(context, left),
                params.topMargin,
                new Converter().dipToPixels(context, right),
                params.bottomMargin);
        view.setLayoutParams(params);
    }
}
