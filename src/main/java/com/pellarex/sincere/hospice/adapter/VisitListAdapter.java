/*
 * Lists visits as cards that show the patient name and a start-end time range. A tap looks up the
 * visit's patient id, ignoring case, in the static DashboardActivity.patients list. With no match
 * it shows a dialog saying the patient is discharged; otherwise it opens PatientInfoActivity with
 * the visit. The lookup happens at tap time, so it uses the patient list as it is then, not as it
 * was when the row was bound.
 */
package com.pellarex.sincere.hospice.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.DashboardActivity;
import com.pellarex.sincere.hospice.activity.PatientInfoActivity;
import com.pellarex.sincere.hospice.object.RecyclerViewData;

import java.util.Collections;
import java.util.List;

public class VisitListAdapter extends RecyclerView.Adapter<VisitListAdapter.NavViewHolder> {
    private LayoutInflater inflater;
    private List<RecyclerViewData> data = Collections.emptyList();
    private Context context;
    public static int intent;

    public VisitListAdapter(Context context, List<RecyclerViewData> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.visit_row, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position) {
        RecyclerViewData current = data.get(position);
        holder.patientName.setText(current.patientName);
        // The range is built by plain concatenation, so a start of "9:00" and an end of "9:45"
        // show as "9:00 - 9:45" with no reformatting.
        holder.visitTime.setText(current.startTime + " - " + current.endTime);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A patient not in the current patient list is treated as discharged
                boolean isDischarged = true;
                // The scan is linear and stops at the first match. An empty patients list leaves
                // isDischarged true, so every tap then shows the dialog. Ids "ab12" and "AB12"
                // count as a match.
                for (int i = 0; DashboardActivity.patients.size() > i; i++) {
                    // Prints every compared pair of ids to standard output during the scan.
                    System.out.println(DashboardActivity.patients.get(i).getPatientId() + " - " + data.get(holder.getAdapterPosition()).visit.getPatientId());
                    if (DashboardActivity.patients.get(i).getPatientId().equalsIgnoreCase(data.get(holder.getAdapterPosition()).visit.getPatientId())) {
                        isDischarged = false;
                        break;
                    }
                }
                if (isDischarged) {
                    // The dialog has only a Close button, whose callback just dismisses it, so
                    // nothing else happens for that tap.
                    new MaterialDialog.Builder(context)
                            .title("Patient is discharged")
                            .content("Unable to get Patient Info")
                            .negativeText("Close")
                            .negativeColorRes(R.color.accent_color)
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    // This local Intent hides the static field of the same name inside the
                    // listener.
                    Intent intent = new Intent(context, PatientInfoActivity.class);
                    // The Visit object itself goes in as an extra, so its type must be
                    // Serializable or Parcelable for putExtra to accept it.
                    intent.putExtra("isFromPatientList", false);
                    intent.putExtra("visit", data.get(holder.getAdapterPosition()).visit);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder {
        TextView patientName, visitTime;
        CardView cardView;

        NavViewHolder(View itemView) {
            super(itemView);
            patientName = (TextView) itemView.findViewById(R.id.patientName);
            visitTime = (TextView) itemView.findViewById(R.id.visitTime);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
        }
    }
}
