/*
 * Robolectric tests that sign a nurse in through Harness, open the dashboard and check its
 * first-run guide, drawer badges, drawer pages, sync, and header photo upload. The helpers walk
 * the view tree depth first to find a view by predicate, or to count views whose class name ends
 * in "PromptView", and read a drawer item's badge text. Delayed and posted work only runs when a
 * test idles the main looper or waits through Harness.waitFor, so every check that follows a click
 * first waits or idles. The expected values come from the fixture data behind Harness: two
 * patients, visit plans 2001 and 2002, bereavement 8003 and a certificates badge of 1.
 */
package com.pellarex.sincere.hospice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.webservice.MessageService;
import com.pellarex.sincere.hospice.connectivity.webservice.UserService;
import com.pellarex.sincere.hospice.fragment.BereavementCalendarFragment;
import com.pellarex.sincere.hospice.fragment.EligibilityFragment;
import com.pellarex.sincere.hospice.fragment.LicensesFragment;
import com.pellarex.sincere.hospice.fragment.MessagesFragment;
import com.pellarex.sincere.hospice.fragment.PatientListFragment;
import com.pellarex.sincere.hospice.fragment.VisitsCalendarFragment;
import com.pellarex.sincere.hospice.object.Visit;
import com.pellarex.sincere.hospice.security.SecurePreferences;
import com.pellarex.sincere.hospice.storage.DBAdapter;
import com.pellarex.sincere.hospice.utils.LocationTrackingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class DashboardNavigationTest {
    /**
     * Signs in before building so the dashboard starts with a session; setup() takes the activity
     * through create, start and resume.
     */
    private static DashboardActivity openDashboard() {
        Harness.signIn();
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /**
     * Pre-order search that tests the view before its children and returns the first match, or
     * null if none matches; for a view that is not a ViewGroup the loop condition fails at once.
     */
    static View find(View v, Predicate<View> wanted) {
        if (wanted.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), wanted);
            if (found != null) return found;
        }
        return null;
    }

    /** Waits for a first-run prompt (shown only when its target view is on screen) and taps beside it. */
    static void dismissPrompt(Activity a) {
        // A one-element array lets the lambda hand the found view out, since a captured local must
        // be effectively final.
        View[] prompt = new View[1];
        // The prompt is matched by class name suffix, so any class ending in PromptView counts;
        // the wait ends as soon as one is in the window.
        Harness.waitFor(() -> (prompt[0] = find(a.getWindow().getDecorView(), v -> v.getClass().getName().endsWith("PromptView"))) != null);
        // Sends only an ACTION_DOWN at (1, 1) in the prompt's own coordinates, the tap beside the
        // highlighted target.
        prompt[0].dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advances the clock one second and runs what falls due, so the dismissal settles before
        // the next prompt is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Counts every PromptView in the subtree, nested ones included, so a new prompt anywhere in
     * the window raises the total.
     */
    private static int prompts(View v) {
        int count = v.getClass().getName().endsWith("PromptView") ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) count += prompts(((ViewGroup) v).getChildAt(i));
        return count;
    }

    /**
     * The item's action view is the badge; a hidden badge reads as "", so a zero count and an
     * absent badge compare equal.
     */
    private static String badge(Menu menu, int item) {
        TextView badge = (TextView) MenuItemCompat.getActionView(menu.findItem(item));
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    /**
     * The two prompts must be dismissed in order, sync icon first, before the guide flag is saved
     * and the drawer is usable.
     */
    @Test
    public void guideThenBadgesThenEachDrawerPage() {
        DashboardActivity dashboard = openDashboard();
        dismissPrompt(dashboard); // sync icon
        dismissPrompt(dashboard); // drawer icon
        assertTrue(dashboard.getSharedPreferences(dashboard.getString(R.string.db_master), Context.MODE_PRIVATE).getBoolean("PatientListGuideIsDone", false));

        SecurePreferences prefs = Harness.prefs();
        // Unread means an empty opened date; with 3 such messages the messages badge must read
        // "3", and with none it must be hidden.
        long unread = MessageService.getInbox(Harness.AGENCY, Harness.NURSE, prefs.getString("userToken"), dashboard)
                .stream().filter(m -> "".equals(m.getOpenedDate())).count();
        Menu menu = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
        Harness.waitFor(() -> badge(menu, R.id.nav_messages).equals(unread > 0 ? "" + unread : "") && badge(menu, R.id.nav_certs).equals("1"));

        // Parallel arrays: tapping items[i] must leave pages[i] in the content container.
        int[] items = {R.id.nav_visit_calendar, R.id.nav_messages, R.id.nav_bereavement_calendar, R.id.nav_certs,
                R.id.nav_eligibility_check, R.id.nav_patient_list};
        Class<?>[] pages = {VisitsCalendarFragment.class, MessagesFragment.class, BereavementCalendarFragment.class,
                LicensesFragment.class, EligibilityFragment.class, PatientListFragment.class};
        for (int i = 0; i < items.length; i++) {
            // Taken before navigating so the wait below can tell that the page added a prompt of
            // its own.
            int prompts = prompts(dashboard.getWindow().getDecorView());
            menu.performIdentifierAction(items[i], 0);
            // Two seconds lets the fragment transaction and the page's delayed guide run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The two calendars and the messages page show their guide 300 ms after they show.
            if (i < 3) Harness.waitFor(() -> prompts(dashboard.getWindow().getDecorView()) > prompts);
            // Checks the fragment class in content_dashboard, not just that some page is shown.
            assertEquals(pages[i], dashboard.getSupportFragmentManager().findFragmentById(R.id.content_dashboard).getClass());
        }
    }

    /**
     * The patient list must first show its two patients, so the sync below runs on a loaded page.
     */
    @Test
    public void syncFetchesAgainStoresTheVisitsAndReloadsThePage() {
        DashboardActivity dashboard = openDashboard();
        RecyclerView patients = (RecyclerView) dashboard.findViewById(R.id.patientList);
        Harness.waitFor(() -> patients.getAdapter() != null && patients.getAdapter().getItemCount() == 2);
        // A reload sets a new adapter, so keeping this reference is how the wait below sees that
        // the page was reloaded.
        RecyclerView.Adapter<?> shown = patients.getAdapter();

        dashboard.findViewById(R.id.action_sync).performClick();
        View overlay = dashboard.findViewById(R.id.refreshOverlay);
        // The overlay is visible straight after the click, before any looper work runs.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Both conditions must hold: the sync finished and the list got a fresh adapter.
        Harness.waitFor(() -> overlay.getVisibility() == View.GONE && patients.getAdapter() != shown);

        // Today's date as MM/dd/yyyy in US form, used as the date key for reading the stored
        // visits.
        String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
        List<Visit> stored = new DBAdapter(dashboard).getVisits(Harness.NURSE, today, null, null, null, false);
        assertTrue(stored.stream().anyMatch(v -> "2001".equals(v.getVisitPlanId())));
        assertTrue(stored.stream().anyMatch(v -> "2002".equals(v.getVisitPlanId())));
        // The bereavement ids are kept as one string under allBereavementsKey, so a contains check
        // finds 8003.
        assertTrue(dashboard.getSharedPreferences(dashboard.getString(R.string.db_master), Context.MODE_PRIVATE)
                .getString(dashboard.getString(R.string.allBereavementsKey), "").contains("8003"));
    }

    /** The device's media store, reduced to the one picked image. */
    public static class PickedImages extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; it must be set before the
         * provider is queried.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Answers every query with one row whose DATA column holds path, whatever the uri,
         * projection or selection.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{path});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /**
     * The location must be simulated before the dashboard starts, so the tracking service has a
     * fix to attach to the upload.
     */
    @Test
    public void headerShowsTheProfilePhotoAndAPickedPhotoIsUploadedWithTheLocation() throws Exception {
        LocationManager locations = Harness.app().getSystemService(LocationManager.class);
        // Both providers are enabled so a lookup by either one finds the simulated location.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.5);
        here.setLongitude(-89.25);
        // These coordinates, 39.5 and -89.25, are what the upload request must carry below.
        shadowOf(locations).simulateLocation(here);
        DashboardActivity dashboard = openDashboard();
        // The dashboard starts location tracking; Android would then run the service.
        Intent tracking = shadowOf(dashboard).getNextStartedService();
        assertEquals(LocationTrackingService.class.getName(), tracking.getComponent().getClassName());
        // Runs the started service by hand with flags 0 and start id 1.
        Robolectric.buildService(LocationTrackingService.class, tracking).create().startCommand(0, 1);

        ImageView photo = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.profileImage);
        // The header photo counts as loaded once it is a BitmapDrawable.
        Harness.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);

        photo.performClick();
        // Idling lets the chooser dialog show before its rows are searched.
        shadowOf(Looper.getMainLooper()).idle();
        ((View) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof TextView && "Choose from Library".equals(((TextView) v).getText().toString())).getParent()).performClick();
        Intent pick = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A 400 by 400 JPEG at quality 90 written to the cache dir stands as the library image.
        File image = new File(dashboard.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PickedImages.path = image.getPath();
        Robolectric.setupContentProvider(PickedImages.class, "media");
        // Clearing the log leaves only entries written from here on for the check below.
        ShadowLog.clear();
        shadowOf(dashboard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // The dashboard shows the picked 400-pixel image at a width of 100, so that width marks
        // the new photo.
        Harness.waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 100);
        // The request logged under tag "Sincere" must carry longitude then latitude as query
        // parameters, matching the simulated fix.
        assertTrue(ShadowLog.getLogsForTag("Sincere").stream().anyMatch(l -> l.msg.contains("&longitude=-89.25&latitude=39.5")));
        // The server's copy must also be 100 wide, which shows the resized image was uploaded.
        Bitmap stored = UserService.getUserPhoto(Harness.NURSE, Harness.AGENCY, Harness.prefs().getString("userToken"), dashboard);
        assertEquals(100, stored.getWidth());
    }
}
