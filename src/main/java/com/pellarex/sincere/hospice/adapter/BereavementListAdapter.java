/*
 * Shows bereavement visits as cards, each with the patient name and a "start - end" time range
 * taken from RecyclerViewData. Tapping a card sends that visit's name, schedule date, time range
 * and description to the owning BereavementCalendarFragment, and that fragment shows the dialog.
 */
package com.pellarex.sincere.hospice.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.fragment.BereavementCalendarFragment;
import com.pellarex.sincere.hospice.object.RecyclerViewData;

import java.util.Collections;
import java.util.List;

/**
 * The fragment passed in must be a BereavementCalendarFragment, because the click handler casts to
 * it; any other fragment fails on the first tap.
 */
public class BereavementListAdapter extends RecyclerView.Adapter<BereavementListAdapter.NavViewHolder> {

    private List<RecyclerViewData> data = Collections.emptyList();
    private LayoutInflater inflater;
    public static int intent;
    Fragment fragment;
    Context context;

    public BereavementListAdapter(Context context, List<RecyclerViewData> data, Fragment fragment) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.visit_row, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, final int position) {
        RecyclerViewData current = data.get(position);

        holder.patientName.setText(current.patientName);
        // The row reads startTime and endTime from RecyclerViewData itself, while the dialog below
        // reads the times from its bereavement object.
        holder.visitTime.setText(current.startTime + " - " + current.endTime);
        // The item is fetched again with getAdapterPosition() at tap time rather than with the
        // bound position, so a row that has moved since binding opens its current entry. Times are
        // joined as, say, "09:00 - 10:00", and the description gets a "Description: " prefix.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BereavementCalendarFragment) fragment).showVisitDialog(
                        data.get(holder.getAdapterPosition()).patientName,
                        data.get(holder.getAdapterPosition()).bereavement.getScheduleDate(),
                        data.get(holder.getAdapterPosition()).bereavement.getStartTime() + " - " +
                                data.get(holder.getAdapterPosition()).bereavement.getEndTime(),
                        "Description: " + data.get(holder.getAdapterPosition()).bereavement.getDescription());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder {

        TextView patientName;
        TextView visitTime;
        CardView cardView;

        NavViewHolder(View itemView) {
            super(itemView);
            patientName = (TextView) itemView.findViewById(R.id.patientName);
            visitTime = (TextView) itemView.findViewById(R.id.visitTime);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
        }
    }
}
