/*
 * Lists posted communication notes as rows showing date, time and a description built from the
 * reason and comments, and opens a details dialog for a tapped note. The last row gets a thicker
 * border and a bottom margin of 56; other rows get a thin border and no margin. Every size goes
 * through Converter.dipToPixels, and setMarginParams applies the margins.
 */
package com.pellarex.sincere.hospice.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.helper.Converter;
import com.pellarex.sincere.hospice.object.PostedCommNotes;
import com.pellarex.sincere.hospice.object.RecyclerViewData;

import java.util.Collections;
import java.util.List;

public class CommNotesListAdapter extends RecyclerView.Adapter<CommNotesListAdapter.NavViewHolder> {

    private List<RecyclerViewData> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    public CommNotesListAdapter(Context context, List<RecyclerViewData> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.comm_notes_row, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position) {
        RecyclerViewData current = data.get(position);

        // Both branches reset the border height and the card margin because holders are recycled.
        // Without this, a holder last bound to the final row would keep its border of 4 and margin
        // of 56 when reused for a middle row. With five notes, only position 4 takes the first
        // branch.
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

        holder.date.setText(current.commNotes.getCallDate());
        holder.time.setText(current.commNotes.getCallTime());
        // Comments follow a line break only when there are any. For reason "Follow-up" and
        // comments "Called back" the row reads "Follow-up\nCalled back", and with empty comments
        // it reads just "Follow-up". Both checks call length() on getComments(), so the comments
        // must not be null.
        if (current.commNotes.getComments().length() > 0) {
            holder.description.setText(current.commNotes.getReason() + "\n" + current.commNotes.getComments());
        }
        if (current.commNotes.getComments().length() == 0) {
            holder.description.setText(current.commNotes.getReason());
        }

        // The note is looked up by getAdapterPosition() at tap time, so the dialog shows the row's
        // current entry.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(data.get(holder.getAdapterPosition()).commNotes);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder {

        TextView time;
        TextView date;
        TextView description;
        LinearLayout cardView;
        View border;

        NavViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.time);
            date = (TextView) itemView.findViewById(R.id.date);
            description = (TextView) itemView.findViewById(R.id.description);
            cardView = (LinearLayout) itemView.findViewById(R.id.cardView);
            border = itemView.findViewById(R.id.border);
        }
    }

    /**
     * Builds and shows a MaterialDialog around custom_comm_notes_display, with a single Close
     * button that dismisses it. It then finds the views inside dialog.getCustomView() and fills
     * them from the note.
     */
    private void showDialog(PostedCommNotes commNotes) {

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("Details")
                .customView(R.layout.custom_comm_notes_display, true)
                .positiveText("Close")
                .positiveColorRes(R.color.accent_color)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();

        View tempView = dialog.getCustomView();
        // cbItems and orders are parallel arrays: the flag in orders[i] decides the box in
        // cbItems[i]. The two blocks below must therefore list the six reasons in the same order.
        CheckBox[] cbItems = new CheckBox[6];
        String[] orders = new String[6];

        assert tempView != null;
        EditText reason = (EditText) tempView.findViewById(R.id.etReason);
        TextView physician = (TextView) tempView.findViewById(R.id.tvPhysicianContent);
        TextView discipline = (TextView) tempView.findViewById(R.id.tvDisciplineContent);
        TextView caller = (TextView) tempView.findViewById(R.id.tvCallerContent);
        TextView phone = (TextView) tempView.findViewById(R.id.tvPhoneContent);
        TextView callDate = (TextView) tempView.findViewById(R.id.tvCallDateContent);
        TextView callTime = (TextView) tempView.findViewById(R.id.tvCallTimeContent);
        TextView comments = (TextView) tempView.findViewById(R.id.tvCommentsContent);

        cbItems[0] = (CheckBox) tempView.findViewById(R.id.cbisreasonChangePhys);
        cbItems[1] = (CheckBox) tempView.findViewById(R.id.cbisreasonComplaint);
        cbItems[2] = (CheckBox) tempView.findViewById(R.id.cbisreasonFallIncident);
        cbItems[3] = (CheckBox) tempView.findViewById(R.id.cbisreasonInfectionControl);
        cbItems[4] = (CheckBox) tempView.findViewById(R.id.cbisreasonMissedVisit);
        cbItems[5] = (CheckBox) tempView.findViewById(R.id.cbisreasonOthers);

        orders[0] = commNotes.getIsreasonChangePhys();
        orders[1] = commNotes.getIsreasonComplaint();
        orders[2] = commNotes.getIsreasonFallIncident();
        orders[3] = commNotes.getIsreasonInfectionControl();
        orders[4] = commNotes.getIsreasonMissedVisit();
        orders[5] = commNotes.getIsreasonOthers();

        // A box is checked only when its flag is exactly "1"; any other value leaves the box as
        // the layout inflated it, and each dialog inflates a fresh view. Every flag must be
        // non-null, since equals is called on it.
        for (int i = 0; i < cbItems.length; i++) {
            if (orders[i].equals("1"))
                cbItems[i].setChecked(true);
        }

        physician.setText(commNotes.getPhysician());
        discipline.setText(commNotes.getDiscipline());
        caller.setText(commNotes.getCallerName());
        phone.setText(commNotes.getPhoneNumber());
        callDate.setText(commNotes.getCallDate());
        callTime.setText(commNotes.getCallTime());
        comments.setText(commNotes.getComments());
        reason.setText(commNotes.getReason());
    }


    /**
     * Passes each of the four values through Converter.dipToPixels, writes them as margins, then
     * reassigns the params so the view picks up the change. The view's params must be
     * MarginLayoutParams or the cast fails.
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
