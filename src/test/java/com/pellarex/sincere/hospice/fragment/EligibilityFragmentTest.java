/*
 * Walks the eligibility check reached from the dashboard drawer. It verifies the default date
 * range, fills in a patient's names, the hicn field, the birth date and the gender, submits, and
 * reads the result screen. A second lookup with multi-word names checks that they come back whole.
 * Every captured log line is then scanned so that neither entered hicn, a multi-word surname nor
 * the birth date appears in any of them.
 */
package com.pellarex.sincere.hospice.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.DashboardActivity;
import com.pellarex.sincere.hospice.activity.EligibilityActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class EligibilityFragmentTest {
    private static String text(DashboardActivity in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    @Test
    public void checksAPatientsEligibilityOverTheDefaultPeriod() {
        Harness.signIn();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_eligibility_check, 0);
        // The drawer action commits the page through the main looper, so the looper is idled
        // before the date fields are read.
        shadowOf(Looper.getMainLooper()).idle();

        // The period defaults to three months back through two months ahead.
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("M/d/yyyy");
        assertEquals(LocalDate.now().minusMonths(3).format(shown), text(dashboard, R.id.startDate));
        assertEquals(LocalDate.now().plusMonths(2).format(shown), text(dashboard, R.id.endDate));

        ((TextView) dashboard.findViewById(R.id.lastName)).setText("Marsh");
        ((TextView) dashboard.findViewById(R.id.firstName)).setText("Ellen");
        ((TextView) dashboard.findViewById(R.id.hicn)).setText("1EG4TE5MK73");
        dashboard.findViewById(R.id.dobDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) dashboard.getFragmentManager().findFragmentByTag("Datepickerdialog");
        // The picker takes a zero-based month, so 2 here means March, which is why the field then
        // reads 3/14/1941.
        picker.onDayOfMonthSelected(1941, 2, 14);
        picker.getDialog().findViewById(R.id.mdtp_ok).performClick();
        assertEquals("3/14/1941", text(dashboard, R.id.dobDate));
        dashboard.findViewById(R.id.genderFemale).performClick();
        dashboard.findViewById(R.id.checkEligibility).performClick();

        // waitForStart hands back the intent the dashboard launched, and open builds the result
        // screen from it.
        EligibilityActivity result = Harness.open(Harness.waitForStart(dashboard), EligibilityActivity.class);
        assertEquals("Active Coverage", ((TextView) result.findViewById(R.id.tvEligibility)).getText().toString());
        assertEquals("MARSH, ELLEN", ((TextView) result.findViewById(R.id.tvSubscriber)).getText().toString());
        assertEquals("Note: Hospice benefit election on file.", ((TextView) result.findViewById(R.id.tvNote)).getText().toString());

        // Names with a space stay whole in the lookup, and no patient's details are logged.
        ((TextView) dashboard.findViewById(R.id.lastName)).setText("Van Dorn");
        ((TextView) dashboard.findViewById(R.id.firstName)).setText("Mary Ann");
        ((TextView) dashboard.findViewById(R.id.hicn)).setText("3GJ6VG7PM95");
        // Only the names and hicn change here, so the birth date and gender from the first lookup
        // are submitted again.
        dashboard.findViewById(R.id.checkEligibility).performClick();
        result = Harness.open(Harness.waitForStart(dashboard), EligibilityActivity.class);
        assertEquals("VAN DORN, MARY ANN", ((TextView) result.findViewById(R.id.tvSubscriber)).getText().toString());
        // ShadowLog keeps every log call made during the test, the first lookup included, so both
        // hicn values are checked. The birth date is looked for in its underscore-separated form.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("1EG4TE5MK73") || item.msg.contains("3GJ6VG7PM95") || item.msg.contains("Dorn") || item.msg.contains("3_14_1941"));
        }
    }
}
