/*
 * Lists a patient's visit notes, one row per RecyclerViewData. Each row shows the visit date, the
 * note label and the note's creator, or "No Visit Note" when the note id is "0". The last row gets
 * a 4 dp border and a 56 dp bottom margin, and every other row is reset to 1 dp and no margin. A
 * tap opens VisitNoteActivity with the note, a user id, and the agency and patient ids. The last
 * two are read from fields of the hosting VisitNoteListActivity, which the context must be.
 */
package com.pellarex.sincere.hospice.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.VisitNoteActivity;
import com.pellarex.sincere.hospice.activity.VisitNoteListActivity;
import com.pellarex.sincere.hospice.helper.Converter;
import com.pellarex.sincere.hospice.object.PatientVisitNote;
import com.pellarex.sincere.hospice.object.RecyclerViewData;

import java.util.Collections;
import java.util.List;

public class VisitNoteListAdapter extends RecyclerView.Adapter<VisitNoteListAdapter.NavViewHolder> {
    private LayoutInflater inflater;
    private List<RecyclerViewData> data = Collections.emptyList();
    private Context context;

    public VisitNoteListAdapter(Context context, List<RecyclerViewData> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.visit_note_row, parent, false);
        return new NavViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position) {
        RecyclerViewData current = data.get(position);
        // Prints each bound position to standard output.
        System.out.println(position);
        if (data.size() - 1 == position) {
            ViewGroup.LayoutParams params = holder.border.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = new Converter().dipToPixels(context, 4);
            setMarginParams(holder.cardView, 0, 0, 0, 56);
        } else {
            ViewGroup.LayoutParams params = holder.border.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = new Converter().dipToPixels(context, 1);
            setMarginParams(holder.cardView, 0, 0, 0, 0);
        }

        // The " - " separator is appended in every case, including rows with no note.
        String date = current.patientVisitNote.getVisitDate() + " - ";
        holder.date.setText(date);

        // Visibility is set in both branches, so a recycled row that hid the creator line shows it
        // again for a real note.
        if (current.patientVisitNote.getVisitNoteId().equalsIgnoreCase("0")) {
            holder.disciplineId.setVisibility(View.GONE);
            holder.noteType.setText("No Visit Note");
        } else {
            String userId = "Created by " + current.patientVisitNote.getUserId();
            String noteType = " - " + current.patientVisitNote.getNoteLabel();
            holder.disciplineId.setVisibility(View.VISIBLE);
            // substring(3) removes exactly the three characters of the " - " prefix, so a label
            // "Admission" is shown as "Admission".
            holder.noteType.setText(noteType.substring(3));
            holder.disciplineId.setText(userId);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The note is read at tap time from the holder's current adapter position, not the
                // position it was bound at.
                PatientVisitNote visitNote = data.get(holder.getAdapterPosition()).patientVisitNote;
                Intent i = new Intent(context, VisitNoteActivity.class);
                // In the check below, an id of "0" or any text that parses to zero, such as "00",
                // counts as no note. parseInt runs only when the text is not "0".
                i.putExtra("visitNote", visitNote);
                // Without an existing note, the note is created by the logged-in user
                if (visitNote.getVisitNoteId().equalsIgnoreCase("0") || Integer.parseInt(visitNote.getVisitNoteId()) == 0)
                    i.putExtra("userId", ((VisitNoteListActivity) context).prefs.getString("userID"));
                else
                    i.putExtra("userId", visitNote.getUserId());
                // These casts require the context to be a VisitNoteListActivity; any other context
                // throws ClassCastException on tap.
                i.putExtra("agencyId", ((VisitNoteListActivity) context).agencyId);
                i.putExtra("patientId", ((VisitNoteListActivity) context).patientId);
                // isFromList is sent as the String "true", not as a boolean, so it must be read
                // back as a string.
                i.putExtra("isFromList", "true");
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder {
        TextView noteType, disciplineId, date;
        LinearLayout cardView;
        View border;

        NavViewHolder(View itemView) {
            super(itemView);
            noteType = (TextView) itemView.findViewById(R.id.noteType);
            disciplineId = (TextView) itemView.findViewById(R.id.disciplineId);
            date = (TextView) itemView.findViewById(R.id.date);
            cardView = (LinearLayout) itemView.findViewById(R.id.cardView);
            border = itemView.findViewById(R.id.border);
        }
    }

    /**
     * Margins are given in dp and converted through Converter, and the card's layout params must
     * be MarginLayoutParams for the cast to hold.
     */
    private void setMarginParams(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(new Converter().dipToPixels(context, left), new Converter().dipToPixels(context, top), new Converter().dipToPixels(context, right), new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(params);
    }
}
