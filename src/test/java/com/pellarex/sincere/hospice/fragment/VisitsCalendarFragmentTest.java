/*
 * Tests the visits calendar page and supplies the helpers the bereavement calendar test also uses.
 * page signs in, clears the dashboard's static caches and waits for patients before opening a
 * drawer page. rows turns the day list into name-and-time strings, tapEvent finds an event drawn
 * in the accent colour and taps it, and refresh reruns a reload until the overlay hides. The main
 * test moves through the day, week and month views, jumps to a date with the picker, and opens a
 * visit's details and then its patient info. A second test taps a visit after a reload fails on an
 * expired token.
 */
package com.pellarex.sincere.hospice.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alamkanak.weekview.WeekView;
import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.DashboardActivity;
import com.pellarex.sincere.hospice.activity.PatientInfoActivity;
import com.pellarex.sincere.hospice.security.SecurePreferences;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisitsCalendarFragmentTest {
    /** The dashboard with its patients loaded, showing the drawer page. */
    static DashboardActivity page(int drawerItem) {
        Harness.signIn();
        // All three static lists are cleared so each test fetches afresh rather than seeing
        // another test's data. Waiting on patients makes the calendar page open with them loaded.
        DashboardActivity.patients = null;
        DashboardActivity.visits = null;
        DashboardActivity.bereavements = null;
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Harness.waitFor(() -> DashboardActivity.patients != null);
        ((NavigationView) d.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        return d;
    }

    static List<String> rows(Activity a) {
        List<String> rows = new ArrayList<>();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.visitList);
        // If the list is missing, the result is simply empty rather than an error, so callers can
        // poll rows before the page is built.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.patientName)).getText() + " " + ((TextView) row.findViewById(R.id.visitTime)).getText());
        }
        return rows;
    }

    /** Taps the first event the week view draws from the given hour on, as a finger would. */
    static void tapEvent(Activity a, int hour) {
        WeekView week = (WeekView) a.findViewById(R.id.weekView);
        // Scrolling to the hour puts events from that hour inside the area that is drawn into the
        // bitmap.
        week.goToHour(hour);
        Bitmap b = Bitmap.createBitmap(week.getWidth(), week.getHeight(), Bitmap.Config.ARGB_8888);
        week.draw(new Canvas(b));
        int accent = a.getResources().getColor(R.color.accent_color);
        // The scan looks for an accent pixel whose neighbour 8 px right and 8 px down is also
        // accent, which means a filled block. The tap lands 4 px in on each axis, so a block found
        // at (120, 300) is tapped at (124, 304).
        for (int y = 0; y + 8 < b.getHeight(); y++) {
            for (int x = 0; x + 8 < b.getWidth(); x++) {
                if (b.getPixel(x, y) == accent && b.getPixel(x + 8, y + 8) == accent) {
                    long t = SystemClock.uptimeMillis();
                    week.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x + 4, y + 4, 0));
                    week.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + 4, y + 4, 0));
                    // Half a second of looper time lets the week view handle the tap and show its
                    // dialog.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                    return;
                }
            }
        }
        // Reached only when no accent block was found anywhere in the drawn area.
        throw new AssertionError("no event drawn");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheDayChangesViewsGoesToADateAndOpensPatientInfo() {
        DashboardActivity d = page(R.id.nav_visit_calendar);
        Harness.waitFor(() -> rows(d).contains("Marsh, Ellen 09:00 - 10:00"));
        assertTrue(rows(d).contains("Greene, Walter 13:00 - 14:00"));

        WeekView week = (WeekView) d.findViewById(R.id.weekView);
        MaterialCalendarView month = (MaterialCalendarView) d.findViewById(R.id.monthView);
        d.findViewById(R.id.fab_sheet_item_month).performClick();
        assertEquals(View.VISIBLE, month.getVisibility());
        assertEquals(View.GONE, week.getVisibility());
        d.findViewById(R.id.fab_sheet_item_day).performClick();
        assertEquals(View.GONE, month.getVisibility());
        // The day option shows one column and the week option shows three.
        assertEquals(1, week.getNumberOfVisibleDays());
        d.findViewById(R.id.fab_sheet_item_week).performClick();
        assertEquals(3, week.getNumberOfVisibleDays());

        // Go to the day after tomorrow: visit 2004 with Walter Greene.
        Calendar day = Calendar.getInstance();
        // Two days are added to now to get the day after tomorrow. The picker is then given
        // Calendar's zero-based month as is.
        day.add(Calendar.DATE, 2);
        d.findViewById(R.id.fab_sheet_item_goto).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) d.getFragmentManager().findFragmentByTag("Datepickerdialog");
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();
        // Choosing a date in the picker also selects that date in the month view.
        assertEquals(CalendarDay.from(day), month.getSelectedDate());
        Harness.waitFor(() -> rows(d).equals(List.of("Greene, Walter 10:00 - 11:00")));

        tapEvent(d, 10);
        MaterialDialog details = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The expected date is built with US-locale digits in MM/dd/yyyy.
        String date = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(day.getTime());
        assertEquals("Greene, Walter " + date + " 10:00 - 11:00 Visit type: Skilled Nursing Visit",
                text(details.getCustomView(), R.id.dialogName) + " " + text(details.getCustomView(), R.id.dialogDate) + " "
                        + text(details.getCustomView(), R.id.dialogTime) + " " + text(details.getCustomView(), R.id.dialogVisitType));
        details.getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button starts patient info, and that intent is captured and used to build
        // the screen.
        Intent next = Harness.waitForStart(d);
        PatientInfoActivity info = Harness.open(next, PatientInfoActivity.class);
        assertEquals("Greene, Walter", text(info, R.id.patientName));
    }

    static String text(Activity a, int id) {
        // An overload that reads from the activity's whole window.
        return text(a.getWindow().getDecorView(), id);
    }

    /** Runs the calendar's reload, as the dashboard's sync does, until its overlay is gone. */
    static void refresh(Activity a, Runnable reload) {
        reload.run();
        // The reload is run directly, and the overlay turning GONE is taken as the sign that it
        // has ended, whether or not it succeeded.
        Harness.waitFor(() -> a.findViewById(R.id.refreshOverlay).getVisibility() == View.GONE);
    }

    @Test
    public void shownVisitsStaySafeToTapAfterARefreshThatFails() {
        DashboardActivity d = page(R.id.nav_visit_calendar);
        Harness.waitFor(() -> rows(d).contains("Marsh, Ellen 09:00 - 10:00"));
        VisitsCalendarFragment calendar = (VisitsCalendarFragment) d.getSupportFragmentManager().findFragmentByTag("Visit Calendar");

        // Once the session has ended on the server the reload fails, and the visit shown still opens.
        SecurePreferences prefs = Harness.prefs();
        String token = prefs.getString("userToken");
        prefs.put("userToken", "expired");
        refresh(d, calendar::executeRequestVisits);
        // The real token is restored right after the failed reload so that later requests in the
        // run are not affected.
        prefs.put("userToken", token);
        tapEvent(d, 9);
        assertEquals("Marsh, Ellen", text(((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView(), R.id.dialogName));
    }
}
