/*
 * Lists licences and certificates with a description, a status and an expiration date, colouring
 * the status red when it reads "expired" in any case and grey otherwise. The last row gets a
 * border of 4 and a bottom margin of 56 through dipToPixels. Binding any row clears the static
 * LicensesFragment.isFirst flag.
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
import com.pellarex.sincere.hospice.fragment.LicensesFragment;
import com.pellarex.sincere.hospice.helper.Converter;
import com.pellarex.sincere.hospice.object.RecyclerViewData;

import java.util.Collections;
import java.util.List;

public class LicenceListAdapter extends RecyclerView.Adapter<LicenceListAdapter.NavViewHolder> {

    private List<RecyclerViewData> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    private int red;
    private int grey;

    public LicenceListAdapter(Context context, List<RecyclerViewData> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;

        // The error and secondary-text colours are resolved once, so binding only applies the
        // stored ints.
        red = context.getResources().getColor(R.color.error_color);
        grey = context.getResources().getColor(R.color.secondary_text);
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.license_item, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position) {
        RecyclerViewData current = data.get(position);

        // Both branches reset the border height and the card margin because holders are recycled.
        // With four licences, only position 3 takes the first branch.
        if (data.size() - 1 == position) {
            ViewGroup.LayoutParams params = holder.border.getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = new Converter().dipToPixels(context, 4);
            setMarginParams(holder.cardView, 0, 0, 0, 56);
        } else {
            ViewGroup.LayoutParams params = holder.border.getLayoutParams();
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            params.height = new Converter().dipToPixels(context, 1);
            setMarginParams(holder.cardView, 0, 0, 0, 0);
        }

        holder.description.setText(current.certificates.getDescription());
        holder.status.setText(current.certificates.getStatus());
        holder.date.setText(current.certificates.getExpirationDate());
        // The colour is set in both branches, so a recycled holder does not keep the red of an
        // expired row. "Expired" and "EXPIRED" also match.
        if (current.certificates.getStatus().equalsIgnoreCase("expired")) {
            holder.status.setTextColor(red);
        } else {
            holder.status.setTextColor(grey);
        }

        // The first bind after the flag is set turns it off, and later binds leave it false;
        // nothing here sets it back to true.
        if (LicensesFragment.isFirst)
            LicensesFragment.isFirst = false;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder {

        TextView description;
        TextView status;
        TextView date;
        LinearLayout cardView;
        View border;

        NavViewHolder(View itemView) {
            super(itemView);
            description = (TextView) itemView.findViewById(R.id.description);
            status = (TextView) itemView.findViewById(R.id.status);
            date = (TextView) itemView.findViewById(R.id.date);
            cardView = (LinearLayout) itemView.findViewById(R.id.cardView);
            border = itemView.findViewById(R.id.border);
        }
    }

    /**
     * Passes each value through Converter.dipToPixels and reassigns the params so the view picks
     * up the new margins.
     */
    private void setMarginParams(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(
                new Converter().dipToPixels(context, left),
                new Converter().dipToPixels(context, top),
                new Converter().dipToPixels(context, right),
                new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(params);
    }
}
