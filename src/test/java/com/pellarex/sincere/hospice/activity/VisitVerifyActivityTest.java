/*
 * Verifies a visit on VisitVerifyActivity, opened from the visit's patient info through the
 * floating sheet. The test enters vital signs and checks them both in the raw database and through
 * DBAdapter. It draws the patient and care-staff signatures on their own screens and picks times
 * through the time-picker dialog. Submit is tried with a time conflict, then offline, then online.
 * Success is shown by the closing toast, the local verified flag, and the server's posted visit
 * and stored signatures. A second test picks a time out that starts out as --:--.
 */
package com.pellarex.sincere.hospice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.webservice.VisitService;
import com.pellarex.sincere.hospice.object.PostedVisit;
import com.pellarex.sincere.hospice.object.Visit;
import com.pellarex.sincere.hospice.storage.DBAdapter;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisitVerifyActivityTest {
    /** Opens the signing screen from its card, draws a stroke across the pad and saves it. */
    private static View sign(VisitVerifyActivity v, int card, Class<? extends PatientVerifyActivity> screen) {
        // The card click only starts the signing screen; the intent is checked for the expected
        // class and then opened separately.
        v.findViewById(card).performClick();
        Intent i = Harness.waitForStart(v);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        PatientVerifyActivity s = Harness.open(i, screen);
        View pad = s.findViewById(R.id.signaturePad);
        long t = SystemClock.uptimeMillis();
        // Down at (4,10), move to (width/2, height-10), up at (width-4,10), spread over 40 ms, so
        // the pad records a V-shaped stroke rather than a single point.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 4, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, pad.getWidth() / 2f, pad.getHeight() - 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, pad.getWidth() - 4, 10, 0));
        s.findViewById(R.id.btnSave).performClick();
        // Save closes the signing screen; the pad is returned so the caller can compare the saved
        // image size with the pad size.
        assertTrue(s.isFinishing());
        return pad;
    }

    private static void pickTime(VisitVerifyActivity v, int label, int hour, int minute) {
        ((View) v.findViewById(label).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets the picker's fragment transaction finish, so the picker can be found
        // by its tag.
        TimePickerDialog picker = (TimePickerDialog) v.getFragmentManager().findFragmentByTag("TimePickerDialog");
        ((RadialPickerLayout) picker.getDialog().findViewById(R.id.mdtp_time_picker)).setTime(new Timepoint(hour, minute));
        // The dial is set directly and confirmed with OK, so the screen's time-set callback runs
        // as if a user had picked the time.
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Submits, confirms, and waits for the outcome dialog or the screen to close. */
    private static AlertDialog submit(VisitVerifyActivity v) {
        v.findViewById(R.id.btnSubmit).performClick();
        // The first dialog after Submit asks for confirmation.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns the next alert dialog, or the confirmation itself if the screen closed without
        // showing a new one.
        Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm || v.isFinishing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Opens the verify screen from the visit's patient info, as the sheet's Verify Visit does. */
    private static ActivityController<VisitVerifyActivity> verify(Visit visit) {
        PatientInfoActivity info = Harness.open(new Intent(Harness.app(), PatientInfoActivity.class)
                .putExtra("isFromPatientList", false).putExtra("visit", visit), PatientInfoActivity.class);
        info.findViewById(R.id.fab).performClick();
        // The FAB opens the sheet, and its Verify Visit item starts the verify screen; the started
        // intent builds the screen under test.
        info.findViewById(R.id.fab_sheet_item_verify_visit).performClick();
        return Robolectric.buildActivity(VisitVerifyActivity.class, Harness.waitForStart(info)).setup();
    }

    @Test
    public void verifiesAVisitWithVitalSignsAndBothSignatures() {
        String token = Harness.signIn().getString("userToken");
        Context c = Harness.app();
        DBAdapter db = new DBAdapter(c);
        // The visits as the dashboard's sync stores them; the calendar opens patient info with one.
        List<Visit> visits = VisitService.getAllVisitDates(Harness.AGENCY, Harness.NURSE, token, c);
        // Stored locally so later lookups such as getVitalSigns and checkIfVerified can find the
        // visit.
        db.insertVisit(visits);
        ActivityController<VisitVerifyActivity> screen = verify(visits.stream().filter(x -> x.getVisitPlanId().equals("2002")).findFirst().get());
        VisitVerifyActivity v = screen.get();
        assertEquals("13:00", ((TextView) v.findViewById(R.id.tvTimeIn)).getText().toString());

        // Vital signs are stored encrypted and read back.
        shadowOf(v).clickMenuItem(R.id.action_vital_signs);
        AlertDialog vitals = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) vitals.findViewById(R.id.etSystole)).setText("128");
        ((EditText) vitals.findViewById(R.id.etO2Sat)).setText("97");
        vitals.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor raw = SQLiteDatabase.openDatabase(c.getDatabasePath("sinceredata").getPath(), null, SQLiteDatabase.OPEN_READONLY)
                .rawQuery("SELECT systole FROM vitalsigntable", null)) {
            assertTrue(raw.moveToFirst());
            // Reading the file directly skips DBAdapter, so a stored value other than 128 shows
            // the systole column is not kept as plain text.
            assertNotEquals("128", raw.getString(0));
        }
        assertEquals("128", db.getVitalSigns(Harness.NURSE, "1002", "2002").getSystole());

        View pad = sign(v, R.id.patientSignCard, PatientVerifyActivity.class);
        sign(v, R.id.careStaffSignCard, CareStaffVerifyActivity.class);
        // Resuming after the signing screens makes the verify screen show the saved signatures.
        screen.pause().resume();
        // The whole signature comes back, not a square cut of it.
        ImageView patientSign = (ImageView) v.findViewById(R.id.imPatientSign);
        Bitmap shown = ((BitmapDrawable) patientSign.getDrawable()).getBitmap();
        // Compared as one "WxH" string, so a failure reports both sizes at once.
        assertEquals(pad.getWidth() + "x" + pad.getHeight(), shown.getWidth() + "x" + shown.getHeight());
        assertNotNull(((ImageView) v.findViewById(R.id.imUserSign)).getDrawable());

        // A rejected time out is not kept, so the next time in is checked against 14:00.
        pickTime(v, R.id.tvTimeOut, 12, 0);
        // 12:00 falls before the 13:00 time in, so it is refused and 14:00 stays.
        assertEquals("14:00", ((TextView) v.findViewById(R.id.tvTimeOut)).getText().toString());
        pickTime(v, R.id.tvTimeIn, 13, 5);
        // 13:05 is accepted because it is still earlier than the kept 14:00 time out.
        assertEquals("13:05", ((TextView) v.findViewById(R.id.tvTimeIn)).getText().toString());

        // 07:30 falls in posted visit 2007 (07:00-08:00).
        pickTime(v, R.id.tvTimeIn, 7, 30);
        // The outcome dialog reports the conflict and names the patient of the overlapping posted
        // visit.
        assertTrue(shadowOf(submit(v)).getMessage().toString().startsWith("Conflict has been detected\nPatient: Greene, Walter"));

        pickTime(v, R.id.tvTimeIn, 13, 5);
        // Yes while offline says so, and a later Submit asks again.
        ConnectivityManager network = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, Yes on the confirmation reports being offline instead of
        // submitting.
        shadowOf(network).setActiveNetworkInfo(null);
        v.findViewById(R.id.btnSubmit).performClick();
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(network).setActiveNetworkInfo(online);
        v.findViewById(R.id.btnSubmit).performClick();
        // Back online, Submit opens a new confirmation; No closes it, and the following submit
        // goes all the way through.
        assertNotSame(offline, ShadowAlertDialog.getLatestAlertDialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        submit(v);
        Harness.waitFor(v::isFinishing);
        assertEquals("Visit verified successfully", ShadowToast.getTextOfLatestToast());
        // checkIfVerified gives "yes", and the server's posted list must hold plan 2002 starting
        // at the new 13:05 time in.
        assertEquals("yes", db.checkIfVerified("2002"));
        List<PostedVisit> posted = VisitService.getPostedVisit(Harness.AGENCY, Harness.NURSE, "1002", token, c);
        assertTrue(posted.stream().anyMatch(p -> p.getVisitPlanId().equals("2002") && p.getStartTime().equals("13:05")));
        assertNotNull(VisitService.getPCSign("2002", Harness.AGENCY, "GetPatientSig", token, c));
        assertNotNull(VisitService.getPCSign("2002", Harness.AGENCY, "GetCareStaffSig", token, c));
    }

    @Test
    public void timeOutNotYetSetIsPickedFromTheCurrentTime() {
        Visit visit = VisitNoteActivityTest.todaysVisit("2001");
        // --:-- stands for a time out not chosen yet; the picked time must replace it on screen.
        visit.setEndTime("--:--");
        VisitVerifyActivity v = verify(visit).get();
        assertEquals("--:--", ((TextView) v.findViewById(R.id.tvTimeOut)).getText().toString());
        pickTime(v, R.id.tvTimeOut, 10, 30);
        assertEquals("10:30", ((TextView) v.findViewById(R.id.tvTimeOut)).getText().toString());
    }
}
