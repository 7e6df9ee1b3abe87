/*
 * Lists posted visits, one row each with the visit date and its time in and time out. Tapping a
 * row passes that visit's plan id to executeGetSignature on the hosting PostedVisitActivity. The
 * last row gets a thicker border and a bottom margin, and these are set again on every bind
 * because holders are recycled.
 */
package com.pellarex.sincere.hospice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.PostedVisitActivity;
import com.pellarex.sincere.hospice.helper.Converter;
import com.pellarex.sincere.hospice.object.RecyclerViewData;

import java.util.Collections;
import java.util.List;

public class PostedVisitListAdapter extends RecyclerView.Adapter<PostedVisitListAdapter.NavViewHolder> {
    private List<RecyclerViewData> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    public PostedVisitListAdapter(Context context, List<RecyclerViewData> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.posted_visit_row, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position) {
        final RecyclerViewData current = data.get(position);

        // A start of "09:00" and an end of "10:30" give "Time in: 09:00 Time out: 10:30".
        String time = "Time in: " + current.postedVisit.getStartTime() + " Time out: " + current.postedVisit.getEndTime();

        holder.date.setText(current.postedVisit.getActualVisitDate());
        holder.time.setText(time);

        // The last row gets a 4dp border and a 56dp bottom margin, and the others get 1dp and
        // none. With 3 visits, only position 2 gets the thick border.
        if (data.size() - 1 == position) {
            ViewGroup.LayoutParams params = holder.border.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = new Converter().dipToPixels(context, 4.0f);
            setMarginParams(holder.cardView, 0, 0, 0, 56);
        } else {
            ViewGroup.LayoutParams params = holder.border.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = new Converter().dipToPixels(context, 1.0f);
            setMarginParams(holder.cardView, 0, 0, 0, 0);
        }

        // The context is cast to PostedVisitActivity, so this works only when the adapter was
        // built with that activity as its context. The visit is looked up by position at tap time.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PostedVisitActivity) context).executeGetSignature(data.get(holder.getAdapterPosition()).postedVisit.getVisitPlanId());
            }
        });

    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder {
        //getting components from the view
        TextView time, date;
        LinearLayout cardView;
        View border;

        NavViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
            date = itemView.findViewById(R.id.date);
            cardView = itemView.findViewById(R.id.cardView);
            border = itemView.findViewById(R.id.border);
        }
    }

    /**
     * Margins are given in dp and converted to pixels with Converter.dipToPixels. The cast needs
     * the view's layout params to be MarginLayoutParams.
     */
    private void setMarginParams(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.setMargins(new Converter().dipToPixels(context, left), new Converter().dipToPixels(context, top), new Converter().dipToPixels(context, right), new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(lp);
    }


}
