/*
 * Walks one visit note through its whole life on VisitNoteActivity. It covers loading the template
 * into the WebView, the first save that creates the note, saving answers through the page's
 * JavaScript bridge, a failed and then a passing validation, e-signing, unsigning, changing the
 * note type, and restoring from saved instance state. The page's script never runs: the test
 * checks the javascript: URL the activity loads, then calls the bridge object registered as
 * AndroidFunction from another thread, standing in for the page's reply. The helpers share the
 * note and page fields, so the note must be opened and page set before any of them is used.
 * Dialogs are found by their message among all shown dialogs.
 */
package com.pellarex.sincere.hospice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.webservice.VisitService;
import com.pellarex.sincere.hospice.object.Visit;
import com.pellarex.sincere.hospice.security.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class VisitNoteActivityTest {
    /**
     * The field answers the page would send back through getInputIdAndValue; after a save, the
     * reloaded HTML must carry them as input values, a checked option and textarea text.
     */
    private static final String ANSWERS = "{\"inputs\":[{\"fieldName\":\"bp\",\"fieldValue\":\"120/80\"},{\"fieldName\":\"pain\",\"fieldValue\":\"4\"},"
            + "{\"fieldName\":\"medsReviewed\",\"fieldValue\":\"yes\"},{\"fieldName\":\"breathEasy\",\"fieldValue\":\"\"},{\"fieldName\":\"breathLabored\",\"fieldValue\":\"labored\"},"
            + "{\"fieldName\":\"mobility\",\"fieldValue\":\"assisted\"},{\"fieldName\":\"narrative\",\"fieldValue\":\"Short of breath on exertion.\"}]}";

    private VisitNoteActivity note;
    private ShadowWebView page;

    /** Today's visit 2002 (no note yet): template, create, answers, validate, e-sign, unsign, change type. */
    @Test
    public void writesSignsAndRetypesTheVisitsNote() throws Exception {
        Visit visit = todaysVisit("2002");
        PatientInfoActivity info = Harness.open(new Intent(Harness.app(), PatientInfoActivity.class)
                .putExtra("isFromPatientList", false).putExtra("visit", visit), PatientInfoActivity.class);
        note = Harness.openFromMenu(info, R.id.action_visit_note, VisitNoteActivity.class);
        page = shadowOf((WebView) note.findViewById(R.id.wvNote));

        // The template counts as loaded once the HTML given to loadDataWithBaseURL contains the bp
        // field.
        Harness.waitFor(() -> loaded("id='bp'"));
        assertEquals("Create Visit Note", note.getTitle().toString());
        // Before the first save, a notice says auto-saving waits until the note exists; it must be
        // dismissed before the menu can be used.
        dialog("Save the note first to enable auto-saving..").dismiss();
        menu(R.id.action_save);
        ok("Visit note successfully created.");
        Harness.waitFor(() -> status("In Progress"));
        // After creation the page is reloaded with getValidationErrors, which the validate action
        // calls later.
        assertTrue(loaded("function getValidationErrors()"));

        menu(R.id.action_save);
        // Saving an existing note only asks the page for its fields; the answer comes in through
        // the bridge call on the next line.
        assertEquals("javascript:getInputIdAndValue()", page.getLastLoadedUrl());
        fromPage(() -> bridge().getInputIdAndValue(ANSWERS));
        ok("Visit note saved!");
        Harness.waitFor(() -> loaded("value=\"120/80\""));
        assertTrue(loaded("value='labored' checked") && loaded("Short of breath on exertion.</textarea>"));

        menu(R.id.action_validate);
        assertEquals("javascript:getValidationErrors()", page.getLastLoadedUrl());
        fromPage(() -> bridge().getValidation("1"));
        dialog("Please check for required fields...").dismiss();
        // Once the session has ended on the server, the validation is reported as failed.
        SecurePreferences p = Harness.prefs();
        String token = p.getString("userToken");
        // Swapping the stored token makes the next server call fail; the real token is put back so
        // that the retry passes.
        p.put("userToken", "expired");
        fromPage(() -> bridge().getValidation("0"));
        ok("Failed to validate visit note.");
        p.put("userToken", token);
        fromPage(() -> bridge().getValidation("0"));
        ok("Note validated!");
        // A passing validation saves the fields again, so the page is asked for them once more
        // before the status changes to Validated.
        assertEquals("javascript:getInputIdAndValue()", page.getLastLoadedUrl());
        fromPage(() -> bridge().getInputIdAndValue(ANSWERS));
        ok("Visit note saved!");
        Harness.waitFor(() -> status("Validated"));

        menu(R.id.action_esign);
        AlertDialog sign = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) sign.findViewById(R.id.etPin)).setText("1212");
        // The positive button sends the PIN entered above with the signing request.
        sign.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ok("Visit note successfully e-signed.");
        // The signed status names the signer and uses the visit's actual date, taken from the
        // Visit object.
        Harness.waitFor(() -> status("Signed by Nora Quinn on " + visit.getActualVisitDate()));

        menu(R.id.action_unsign);
        dialog("This will remove your signature from this note. Continue?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ok("Visit note successfully unsigned.");
        Harness.waitFor(() -> status("Validated"));

        menu(R.id.action_change);
        // Confirming the overwrite puts the screen back into create mode, so the title returns to
        // Create Visit Note.
        dialog("Do you want to proceed and overwrite the existing note?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Harness.waitFor(() -> "Create Visit Note".equals(note.getTitle().toString()));
        ((Spinner) note.findViewById(R.id.spnNoteLabel)).setSelection(1);
        Harness.waitFor(() -> loaded("id='planChanges'"));
        menu(R.id.action_save);
        // The first save after a type change shows its own message and changes the title to the
        // new note type.
        ok("Visit note successfully saved.");
        Harness.waitFor(() -> "Plan of Care Review".equals(note.getTitle().toString()));
        assertEquals("In Progress", ((TextView) note.findViewById(R.id.tvNoteStatus)).getText().toString());

        // A later save only saves the fields: the type change is not sent again.
        menu(R.id.action_save);
        fromPage(() -> bridge().getInputIdAndValue("{\"inputs\":[{\"fieldName\":\"planChanges\",\"fieldValue\":\"None\"}]}"));
        ok("Visit note saved!");
        // showing returns null when no visible alert has that message, which shows the type change
        // was not sent a second time.
        assertNull(showing("Visit note successfully saved."));

        // Turned, the screen comes back with the same note.
        Bundle saved = new Bundle();
        note.onSaveInstanceState(saved);
        // setup(saved) hands the bundle to the new screen with no intent, so the title and status
        // can only come from saved state.
        note = Robolectric.buildActivity(VisitNoteActivity.class).setup(saved).get();
        Harness.waitFor(() -> "Plan of Care Review".equals(note.getTitle().toString()) && status("In Progress"));
    }

    /** The visit as the calendar's list holds it; its row opens PatientInfoActivity with it. */
    static Visit todaysVisit(String visitPlanId) {
        SecurePreferences p = Harness.signIn();
        // Signs in, then fetches the visit list with the stored agency, user and token; if no
        // visit matches the plan id, it throws an AssertionError carrying that id.
        for (Visit v : VisitService.getAllVisitDates(p.getString("agencyID"), p.getString("userID"), p.getString("userToken"), Harness.app())) {
            if (visitPlanId.equals(v.getVisitPlanId())) return v;
        }
        throw new AssertionError(visitPlanId);
    }

    private boolean loaded(String text) {
        // Looks only at the last HTML loaded through loadDataWithBaseURL, and is false until any
        // such load has happened.
        return page.getLastLoadDataWithBaseURL() != null && page.getLastLoadDataWithBaseURL().data.contains(text);
    }

    private boolean status(String text) {
        return text.equals(((TextView) note.findViewById(R.id.tvNoteStatus)).getText().toString());
    }

    private VisitNoteActivity.MyJavaScriptInterface bridge() {
        // The object the activity registered on the WebView under the name AndroidFunction, cast
        // to the activity's interface type.
        return (VisitNoteActivity.MyJavaScriptInterface) page.getJavascriptInterface("AndroidFunction");
    }

    /** The page's script answers on the WebView's own thread, not the main one. */
    private static void fromPage(Runnable call) throws InterruptedException {
        Thread t = new Thread(call);
        t.start();
        // join blocks until the call returns, so whatever it posts is queued before the next step
        // looks for dialogs.
        t.join();
    }

    /** Picks a menu item the screen shows and enables. */
    private void menu(int id) {
        Harness.waitFor(() -> {
            MenuItem item = ((Toolbar) note.findViewById(R.id.toolbar)).getMenu().findItem(id);
            // Waits until the item exists on the toolbar menu and is both visible and enabled for
            // the note's current state, and only then clicks it.
            return item != null && item.isVisible() && item.isEnabled();
        });
        shadowOf(note).clickMenuItem(id);
    }

    /** The alert dialog on screen with the message, or null. */
    private static AlertDialog showing(String message) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing message into "null", so an alert without a message
            // does not match; when several alerts match, the last one shown wins.
            if (d.isShowing() && d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) found = (AlertDialog) d;
        }
        return found;
    }

    private static AlertDialog dialog(String message) {
        // The lookup runs once inside the wait and once more to return the dialog that was found.
        Harness.waitFor(() -> showing(message) != null);
        return showing(message);
    }

    private static void ok(String message) {
        dialog(message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the button click posted before the caller moves on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
