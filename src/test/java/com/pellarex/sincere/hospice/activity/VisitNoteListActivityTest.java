/*
 * Tests the visit-note list opened from a patient's info menu and the note opened from its written
 * row. A shared helper checks the list's patient name and requires every row except the
 * skilled-nursing note to read No Visit Note. It then opens that note and waits until its status
 * is In Progress. One test checks that the loaded HTML carries a saved value and the save script.
 * The other signs in as a second user and expects a touch to make the page run disableInput.
 */
package com.pellarex.sincere.hospice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class VisitNoteListActivityTest {
    /** The patient's visit-note list, then the note of the posted visit 2003 opened from its row. */
    @Test
    public void listsTheEpisodesNotesAndOpensOne() {
        VisitNoteActivity note = openNurseNote(Harness.patientInfo("1001"));
        ShadowWebView page = shadowOf((WebView) note.findViewById(R.id.wvNote));
        assertEquals("Skilled Nursing Visit Note", note.getTitle().toString());
        String html = page.getLastLoadDataWithBaseURL().data;
        // The saved blood-pressure value is already in the HTML the page loads, along with the
        // function the save action calls.
        assertTrue(html.contains("value=\"128/82\"") && html.contains("function getInputIdAndValue()"));
    }

    /** A note by another user opens read-only: a touch runs the page's disableInput. */
    @Test
    public void anotherUsersNoteIsReadOnly() {
        PatientInfoActivity info = Harness.patientInfo("1001");
        // Signing in again after patient info has opened means the list and the note load for the
        // second user.
        Harness.signIn("7", "Social#2024"); // Sam Ortiz shares Mrs. Marsh
        VisitNoteActivity note = openNurseNote(info);
        WebView web = (WebView) note.findViewById(R.id.wvNote);
        // A single ACTION_UP at (1,1) stands in for a touch; the javascript: URL it triggers
        // becomes the last URL loaded.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("javascript:disableInput()", shadowOf(web).getLastLoadedUrl());
    }

    /** Opens the visit notes from the patient's menu and the nurse's note of visit 2003 from its row. */
    private static VisitNoteActivity openNurseNote(PatientInfoActivity info) {
        VisitNoteListActivity list = Harness.openFromMenu(info, R.id.action_visit_notes, VisitNoteListActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.visitNoteList);
        // At least two rows are needed: the written note and one row without a note.
        Harness.waitFor(() -> rows.getChildCount() >= 2);
        assertEquals("Marsh, Ellen B", ((TextView) list.findViewById(R.id.patientName)).getText().toString());
        View written = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            String type = ((TextView) row.findViewById(R.id.noteType)).getText().toString();
            // If several rows match, the last one wins; if none match, written stays null and the
            // next check throws a NullPointerException.
            if (type.equals("Skilled Nursing Visit Note")) written = row;
            else assertEquals("No Visit Note", type);
        }
        assertEquals("Created by 12", ((TextView) written.findViewById(R.id.disciplineId)).getText().toString());
        written.findViewById(R.id.cardView).performClick();
        // The row click only starts an intent; that intent is captured and opened as its own
        // activity.
        VisitNoteActivity note = Harness.open(Harness.waitForStart(list), VisitNoteActivity.class);
        Harness.waitFor(() -> "In Progress".equals(((TextView) note.findViewById(R.id.tvNoteStatus)).getText().toString()));
        return note;
    }
}
