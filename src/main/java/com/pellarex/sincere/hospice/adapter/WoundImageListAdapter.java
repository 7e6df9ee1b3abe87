/*
 * Lists posted wound notes as cards, each with a "Posted on" date and a nested grid of its images.
 * Every bind starts a GetImages task, which fetches the note's image file names from
 * WoundImageService using the activity's user token. When the task returns, it gives the grid a
 * three-column layout and a WoundImageGridAdapter. The first item bound while the activity's
 * isFirst flag is set is stored in its firstWoundImage field and gets 8 dp margins on all sides.
 * The context must be a WoundImageActivity, whose fields this adapter reads and writes.
 */
package com.pellarex.sincere.hospice.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.WoundImageActivity;
import com.pellarex.sincere.hospice.connectivity.webservice.WoundImageService;
import com.pellarex.sincere.hospice.helper.Converter;
import com.pellarex.sincere.hospice.object.PostedWoundImage;
import com.pellarex.sincere.hospice.object.RecyclerViewData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WoundImageListAdapter extends RecyclerView.Adapter<WoundImageListAdapter.NavViewHolder> {
    private LayoutInflater inflater;
    private List<RecyclerViewData> data = Collections.emptyList();
    private Context context;

    public WoundImageListAdapter(Context context, List<RecyclerViewData> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.wound_image_row, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position) {
        RecyclerViewData current = data.get(position);
        String date = "Posted on " + current.woundImage.getVisitDate();
        holder.date.setText(date);

        // The first bound item is remembered and gets margins on all sides
        if (((WoundImageActivity) context).isFirst)
            ((WoundImageActivity) context).firstWoundImage = current.woundImage;

        // The comparison is by reference, so only that same object gets the margins. Every other
        // row is set to zero, which also resets a recycled card. Rebinding the first item later
        // still matches, since firstWoundImage keeps it.
        if (((WoundImageActivity) context).firstWoundImage == current.woundImage)
            setMarginParams(holder.cardView, 8, 8, 8, 8);
        else
            setMarginParams(holder.cardView, 0, 0, 0, 0);

        ((WoundImageActivity) context).isFirst = false;

        // A new task starts on every bind, so scrolling back to a row fetches its list again. The
        // task holds the holder's grid view, not a position; the grid's tag names the wound note it
        // shows now.
        holder.mRecyclerView.setTag(current.woundImage);
        // Both fields must be set before execute(), because the task reads them on the background
        // and UI threads.
        GetImages getImages = new GetImages();
        getImages.postedWoundImage = current.woundImage;
        getImages.recyclerView = holder.mRecyclerView;
        // execute() queues the task on AsyncTask's shared serial executor, so fetches started by
        // many binds run one after another.
        getImages.execute();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        CardView cardView;
        RecyclerView mRecyclerView;

        NavViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.date);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.woundImageGrid);
        }
    }

    // Loads the image file names of a wound note and shows them in a grid
    private class GetImages extends AsyncTask<Void, Void, String[]> {
        PostedWoundImage postedWoundImage;
        RecyclerView recyclerView;

        @Override
        protected String[] doInBackground(Void... params) {
            // Runs on a background thread. A null result from the service reaches onPostExecute
            // unchanged and leaves the grid as it was.
            String[] photoList = WoundImageService.getImageList(postedWoundImage.getWoundNoteId(), ((WoundImageActivity) context).userToken, context);
            if (photoList != null) {
                // Each file name is printed to standard output.
                for (String photo : photoList)
                    System.out.println(photo);
            } else {
                photoList = null;
            }
            return photoList;
        }

        @Override
        protected void onPostExecute(String[] result) {

            // A grid rebound to another wound note meanwhile is left to that note's task.
            if (result != null && recyclerView.getTag() == postedWoundImage) {
                recyclerView.setHasFixedSize(true);
                // With three columns, seven names fill rows of 3, 3 and 1.
                RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(context, 3);
                recyclerView.setLayoutManager(mLayoutManager);
                // A fresh layout manager and adapter are installed on every successful fetch,
                // replacing those from any earlier bind of this grid.
                RecyclerView.Adapter<WoundImageGridAdapter.NavViewHolder> mAdapter = new WoundImageGridAdapter(context, getData(result));
                recyclerView.setAdapter(mAdapter);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Wraps each file name in a new RecyclerViewData with only woundImageUrl set, keeping the
     * array's order. An empty array gives an empty list and an empty grid.
     */
    public List<RecyclerViewData> getData(String[] imageUrl) {
        List<RecyclerViewData> data = new ArrayList<>();
        for (String anImageUrl : imageUrl) {
            RecyclerViewData current = new RecyclerViewData();
            current.woundImageUrl = anImageUrl;
            data.add(current);
        }
        return data;
    }

    private void setMarginParams(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(new Converter().dipToPixels(context, left), new Converter().dipToPixels(context, top), new Converter().dipToPixels(context, right), new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(params);
    }
}
