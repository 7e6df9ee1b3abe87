/*
 * Shows bereavement visits in three ways: a month calendar, a week view with several or one
 * visible days, and a list of the visits on one chosen day. A sheet opened from the floating
 * button switches between these views. Setup binds the views, builds the sheet and registers the
 * listeners before initPrefs loads the visit list from one of three places: the static copy on
 * DashboardActivity, a cached string in shared preferences, or the server through requestVisits.
 * setCalendarVisits turns bereavementList into week events and marked month days, and fills the
 * list for today. bereavementList is the shared state that the event clicks, the day list and the
 * event builder all read.
 */
package com.pellarex.sincere.hospice.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.gordonwong.materialsheetfab.MaterialSheetFabEventListener;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.DashboardActivity;
import com.pellarex.sincere.hospice.adapter.BereavementListAdapter;
import com.pellarex.sincere.hospice.connectivity.webservice.VisitService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.graphics.CalendarDecorator;
import com.pellarex.sincere.hospice.graphics.CalendarVisitsDecorator;
import com.pellarex.sincere.hospice.graphics.Fab;
import com.pellarex.sincere.hospice.helper.Converter;
import com.pellarex.sincere.hospice.object.Bereavement;
import com.pellarex.sincere.hospice.object.RecyclerViewData;
import com.pellarex.sincere.hospice.security.SecurePreferences;
import com.pellarex.sincere.hospice.utils.UserGuide;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class BereavementCalendarFragment extends Fragment implements MonthLoader.MonthChangeListener, WeekView.EventClickListener, WeekView.EventLongPressListener, OnDateSelectedListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * The inflated root view; it is also the anchor for snackbar messages from requestVisits.
     */
    View calendarFragment;
    /**
     * Kept from onAttach. It is used for resources and preferences, and is cast to Activity when
     * the user guide is scheduled.
     */
    Context context;

    MaterialSheetFab materialSheetFab;

    /**
     * Colors for the sheet and button, read in setupViews before setupFab passes them to
     * MaterialSheetFab. fabColor also tints the month arrows and the dialog's Close button.
     */
    int sheetColor;
    int fabColor;
    int textColor;

    /**
     * Number of days shown in week mode: 6 on tablets and 3 otherwise. The week sheet item
     * restores this count, and the user guide receives it.
     */
    int weekNumber;

    /**
     * Name of the SecurePreferences store. Its values supply the agency, discipline and token for
     * the server request.
     */
    public static final String USERPREFERENCES = "userPreferences";
    public static final String agencyID = "agencyID";
    public static final String userID = "userID";

    private SecurePreferences prefs;

    /**
     * The visits currently shown. It stays null until a static copy, the cache or a successful
     * request fills it; getData checks for that null.
     */
    private List<Bereavement> bereavementList;
    /**
     * Starts empty so that onMonthChange returns no events if the week view asks before any data
     * has loaded. setCalendarVisits replaces it as a whole.
     */
    private List<WeekViewEvent> visits = new ArrayList<WeekViewEvent>();

    /**
     * Days that have at least one visit start, collected by setCalendarVisits for
     * CalendarVisitsDecorator. Being a set, a day with several visits appears once.
     */
    HashSet<CalendarDay> dates;

    @BindView(R.id.fab) Fab fab;
    @BindView(R.id.monthView) MaterialCalendarView monthView;
    @BindView(R.id.weekView) WeekView weekView;
    @BindView(R.id.calendarView) CardView calendarView;

    @BindView(R.id.overlay) View overlay;
    @BindView(R.id.fab_sheet) View sheetView;
    @BindView(R.id.fab_sheet_item_month) TextView sheetMonth;
    @BindView(R.id.fab_sheet_item_week) TextView sheetWeek;
    @BindView(R.id.fab_sheet_item_day) TextView sheetDay;
    @BindView(R.id.fab_sheet_item_goto) TextView sheetGoTo;

    @BindView(R.id.refreshOverlay) FrameLayout refreshOverlay;

    // Recycler View
    @BindView(R.id.visitList) RecyclerView mRecyclerView;
    /**
     * Replaced with a new BereavementListAdapter each time the chosen day changes, rather than
     * updated in place.
     */
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    View selectedVisitDialog;

    @Override
    public void onAttach(Context c) {
        // Stored before the super call so that later setup code can use it.
        context = c;
        System.out.println("attached");
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        calendarFragment = inflater.inflate(R.layout.fragment_bereavement_calendar, container, false);

        // The order matters. setupViews binds the views that setupFab and setupListeners use, and
        // initPrefs comes last because its delayed load draws into the bound calendar and list.
        setupViews();
        setupFab();
        setupListeners();

        initPrefs();

        return calendarFragment;
    }

    /**
     * Reads colors and binds views, then sets the month view to today and sizes the week view.
     */
    private void setupViews() {
        sheetColor = getResources().getColor(R.color.white);
        fabColor = getResources().getColor(R.color.accent_color);
        textColor = getResources().getColor(R.color.text_black_87);

        // Every @BindView field is null until this call, so every view access below must come
        // after it.
        ButterKnife.bind(this, calendarFragment);

        setMarginParams();

        // Set today's date situated by default
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        monthView.setSelectedDate(calendar);
        monthView.setArrowColor(fabColor);
        monthView.addDecorator(new CalendarDecorator(context));

        // Tablets get 6 visible days and other devices 3. This is chosen by a boolean resource.
        if (getResources().getBoolean(R.bool.isTablet)) {
            weekNumber = 6;
        } else {
            weekNumber = 3;
        }

        // Show the device-dependent number of days by default
        weekView.setNumberOfVisibleDays(weekNumber);

        // The list gets a vertical LinearLayoutManager here; the adapter is attached later, when a
        // day's data exists.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Opens the secure store, then, after 500 ms, loads visits from the first source that has
     * them. It also schedules the calendar user guide when that guide has not been completed.
     */
    private void initPrefs() {
        // Retrieve stored user preferences
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Check if static bereavementList is cached
                if (DashboardActivity.bereavements != null) {
                    // This shares the same list object with DashboardActivity, so the fragment
                    // does not need a request when the user returns to it.
                    bereavementList = DashboardActivity.bereavements;
                    setCalendarVisits();
                } else {
                    // If it is not cached, check cache
                    if (!checkCache()) {
                        // If not cached check, request from server
                        new requestVisits().execute();
                    }
                }
            }
        }, 500);

        // Check is user guide has already been taken
        SharedPreferences sp = context.getSharedPreferences(getString(R.string.db_master), Context.MODE_PRIVATE);
        // The flag is read from the plain shared preferences file named db_master, not from the
        // secure store.
        boolean guideIsDone = sp.getBoolean("CalendarGuideIsDone", false);
        if (!guideIsDone) {
            // The Timer fires on a background thread, so the guide is started through
            // runOnUiThread of the activity kept at attach, unless the user has left this page.
            // The timer ends with its one task.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            UserGuide userGuide = new UserGuide(context, getActivity());
                            userGuide.visitCalendarGuide(fab, materialSheetFab, sheetMonth, sheetWeek, sheetDay,
                                    weekView, monthView, calendarView, weekNumber);
                        }
                    });
                }
            }, 300);
        }
    }

    /**
     * Builds the sheet on the button and overlay with the colors from setupViews, and routes the
     * four sheet items to onClick. The sheet event callbacks are left empty.
     */
    private void setupFab() {
        materialSheetFab = new MaterialSheetFab<>(fab, sheetView, overlay, sheetColor, fabColor);
        materialSheetFab.setEventListener(new MaterialSheetFabEventListener() {
            @Override
            public void onShowSheet() {

            }

            @Override
            public void onSheetShown() {

            }

            @Override
            public void onHideSheet() {

            }

            @Override
            public void onSheetHidden() {

            }
        });

        // Week ends up as the only activated item, which marks week mode as the starting choice in
        // the sheet.
        sheetWeek.setActivated(false);
        sheetWeek.setActivated(true);
        sheetMonth.setActivated(false);
        sheetDay.setActivated(false);

        sheetMonth.setOnClickListener(this);
        sheetWeek.setOnClickListener(this);
        sheetDay.setOnClickListener(this);
        sheetGoTo.setOnClickListener(this);
    }

    /**
     * The week view gets click, month-load and long-press callbacks; the month view reports day
     * selection to onDateSelected.
     */
    private void setupListeners() {
        weekView.setOnEventClickListener(this);
        weekView.setMonthChangeListener(this);
        weekView.setEventLongPressListener(this);

        monthView.setOnDateChangedListener(this);
    }

    /**
     * Only below Lollipop: clears the button's margins and gives the sheet 16 dp of right and
     * bottom margin, converted to pixels.
     */
    private void setMarginParams() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fab
                    .getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            fab.setLayoutParams(params);

            ViewGroup.MarginLayoutParams sheetParams = (ViewGroup.MarginLayoutParams) sheetView
                    .getLayoutParams();
            Converter convert = new Converter();
            sheetParams.setMargins(0, 0, convert.dipToPixels(context, 16), convert.dipToPixels(context, 16));
            sheetView.setLayoutParams(sheetParams);
        }
    }

    /**
     * Returns true whenever a cached string exists under allBereavementsKey, after parsing it into
     * bereavementList and drawing it. Returns false when nothing is stored, and the caller then
     * asks the server.
     */
    private boolean checkCache() {
        boolean cached = false;

        SharedPreferences appPrefs = context.getSharedPreferences(context.getString(R.string.db_master), Context.MODE_PRIVATE);

        // Get cached bereavement date list (if there are any)
        String cachedDates = appPrefs.getString(context.getString(R.string.allBereavementsKey), null);
        if (cachedDates != null) {
            bereavementList = VisitService.getAllBereavementDatesFromCache(cachedDates);
            setCalendarVisits();
            cached = true;
        }

        return cached;
    }

    /**
     * WeekView calls this for each month it loads. It returns the events from visits whose start
     * or end falls in that month, so a visit that crosses a month boundary is returned for both
     * months.
     */
    @Override
    public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();
        for (WeekViewEvent visit: visits) {
            if (eventMatches(visit, newYear, newMonth)) {
                events.add(visit);
            }
        }
        return events;
    }

    /**
     * newMonth from WeekView counts from 1, while Calendar.MONTH counts from 0, so the 1 is
     * subtracted. For example, month 3 matches events whose Calendar.MONTH is 2.
     */
    private boolean eventMatches(WeekViewEvent event, int year, int month) {
        return (event.getStartTime().get(Calendar.YEAR) == year && event.getStartTime().get(Calendar.MONTH) == month - 1) || (event.getEndTime().get(Calendar.YEAR) == year && event.getEndTime().get(Calendar.MONTH) == month - 1);
    }

    /**
     * Finds the bereavement whose id equals the event id written as text, and opens a dialog with
     * its date, time range and description. Each matching entry opens its own dialog.
     */
    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        for (int i = 0; bereavementList.size() > i; i++) {
            if (String.valueOf(event.getId()).equals(bereavementList.get(i).getBereavementId())) {
                showVisitDialog(event.getName(), bereavementList.get(i).getScheduleDate(),
                        bereavementList.get(i).getStartTime() + " - " + bereavementList.get(i).getEndTime(),
                        "Description: " + bereavementList.get(i).getDescription());
            }
        }
    }

    @Override public void onEventLongPress(WeekViewEvent event, RectF eventRect) {

    }

    /**
     * Rebuilds the day list for the tapped day. getData receives the month as CalendarDay gives it
     * and adds 1 when it formats the date.
     */
    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        mAdapter = new BereavementListAdapter(context, getData(date.getDay(), date.getMonth(), date.getYear()), BereavementCalendarFragment.this);
        mRecyclerView.setAdapter(mAdapter);
        startIntroAnimation();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Public entry point that starts a fresh server request.
     */
    public void executeRequestVisits() {
        new requestVisits().execute();
    }

    /**
     * Shows the refresh overlay and hides the button, then fetches all bereavement dates off the
     * UI thread. The result string is null for a failure or an empty list, "empty" when the server
     * sends a single placeholder entry, and "success" otherwise.
     */
    private class requestVisits extends AsyncTask<String, String, String> {
        // Takes the place of bereavementList on the UI thread once the server has answered, so a
        // failed request keeps the list that the shown events come from.
        private List<Bereavement> fetched;

        @Override
        protected void onPreExecute() {
            refreshOverlay.setVisibility(View.VISIBLE);
            fab.hide();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                fetched = VisitService.getAllBereavementDates(
                        prefs.getString(agencyID),
                        prefs.getString("disciplineId"),
                        prefs.getString("userToken"),
                        getActivity()
                );
                // An empty or null list falls through to return null and is treated like a failed
                // connection.
                if (fetched != null && fetched.size() > 0) {
                    // The server marks "no visits" with an entry whose id is the text "null". That
                    // entry is still kept as the new list in onPostExecute.
                    if (fetched.get(0).getBereavementId().equals("null")) {
                        return "empty";
                    } else {
                        // The synced flag is stored only for a real list.
                        prefs.put("visitSynced", "true");
                        return "success";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // "empty" also replaces the list. Only null keeps the old one.
            if (result != null) {
                bereavementList = fetched;
            }
            try {
                super.onPostExecute(result);
                if (result == null) {
                    Msg msg = new Msg();
                    msg.SnackbarMessage(getString(R.string.error_connection), calendarFragment);
                } else if (result.equals("empty")) {
                    Msg msg = new Msg();
                    msg.SnackbarMessage("You have no patients to visits.", calendarFragment);
                } else {
                    // Clears the old visit-day marks before setCalendarVisits adds a new
                    // CalendarVisitsDecorator, and re-adds the base CalendarDecorator that
                    // removeDecorators also dropped.
                    monthView.removeDecorators();
                    monthView.addDecorator(new CalendarDecorator(context));
                    setCalendarVisits();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs for every result, so the static copy follows whatever list the fragment now
            // holds, even an old or null one after a failure.
            DashboardActivity.bereavements = bereavementList;

            // These lines are outside the try block, so the overlay is hidden and the button shown
            // again even if the message or the redraw throws.
            refreshOverlay.setVisibility(View.GONE);
            fab.show();
        }
    }

    /**
     * Converts each bereavement into a WeekViewEvent and collects its start day. It then marks
     * those days on the month view, selects today, fills the list for today, and tells the week
     * view to reload its months. Any parse or number error jumps to the catch, so the entries
     * after it get no event and the decorator and list are not refreshed.
     */
    private void setCalendarVisits() {
        try {
            visits = new ArrayList<WeekViewEvent>();
            dates = new HashSet<>();
            for (int i = 0; bereavementList.size() > i; i++) {
                // The schedule date and the time are joined with a space so that together they
                // match the pattern MM/dd/yyyy HH:mm. For example, a schedule date with a start
                // time of 09:30 parses to that minute of that day in the default time zone.
                String startTime = bereavementList.get(i).getScheduleDate() + " " + bereavementList.get(i).getStartTime();
                String endTime = bereavementList.get(i).getScheduleDate() + " " + bereavementList.get(i).getEndTime();

                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());
                Date dateStart = sdf.parse(startTime);
                Date dateEnd = sdf.parse(endTime);

                // Each event needs its own Calendar instances, because WeekView keeps the objects
                // it is given for the start and end times.
                Calendar calendar1 = Calendar.getInstance();
                Calendar calendar2 = Calendar.getInstance();

                WeekViewEvent visit = new WeekViewEvent();
                visit.setName(bereavementList.get(i).getLastName() + ", " + bereavementList.get(i).getFirstName());

                // The id must be numeric. onEventClick compares it as text with the bereavement ids
                // to find the visit again, so the "null" id of an empty answer matches no event.
                visit.setId(Long.parseLong(bereavementList.get(i).getBereavementId()));
                calendar1.setTime(dateStart);
                visit.setStartTime(calendar1);

                calendar2.setTime(dateEnd);
                visit.setEndTime(calendar2);

                visit.setColor(getResources().getColor(R.color.accent_color));

                dates.add(new CalendarDay(dateStart));
                System.out.println(startTime);

                visits.add(visit);
            }
            // Added on top of the existing decorators. The refresh path in onPostExecute clears
            // them first.
            monthView.addDecorator(new CalendarVisitsDecorator(dates));
            Date today = new Date();
            monthView.setCurrentDate(today);
            monthView.setSelectedDate(today);
            monthView.setDateSelected(today, true);
            // Calendar.MONTH counts from 0, which is the convention getData expects when it adds
            // 1.
            mAdapter = new BereavementListAdapter(context, getData(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.YEAR)), BereavementCalendarFragment.this);
            mRecyclerView.setAdapter(mAdapter);
            startIntroAnimation();
            mAdapter.notifyDataSetChanged();
            // Makes WeekView call onMonthChange again, so it reads the new visits list.
            weekView.notifyDatasetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the list rows for one day by matching the formatted date text against each
     * bereavement's schedule date. The month counts from 0, and the month and day are padded to
     * two digits. For example, day 5 with month index 2 gives 03/05/ followed by the year. A null
     * list gives an empty result.
     */
    public List<RecyclerViewData> getData(int day, int month, int year) {
        String chosenDate = String.valueOf((month + 1) >= 10 ? (month + 1) : "0" + (month + 1)) + "/" +
                String.valueOf((day) >= 10 ? day : "0" + day) + "/" +
                String.valueOf(year);
        Log.d("date", chosenDate);
        List<RecyclerViewData> data = new ArrayList<>();
        // Nothing loaded yet (or the request failed)
        if (bereavementList == null) {
            return data;
        }
        for(int i = 0; i < bereavementList.size(); i++) {
            if (chosenDate.equalsIgnoreCase(bereavementList.get(i).getScheduleDate())) {
                final RecyclerViewData current = new RecyclerViewData();
                current.patientName = bereavementList.get(i).getLastName() + ", " + bereavementList.get(i).getFirstName();
                current.startTime = bereavementList.get(i).getStartTime();
                current.endTime = bereavementList.get(i).getEndTime();
                current.bereavement = bereavementList.get(i);
                data.add(current);
            }
        }
        return data;
    }

    /**
     * Handles the sheet items. Month shows the month calendar. Week and day show the week view
     * with weekNumber days or 1 day. Go-to opens a date picker. The view items mark themselves as
     * the activated item, give the calendar card 8 dp margins on all sides, and close the sheet.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_sheet_item_month:
                if (monthView.getVisibility() == View.INVISIBLE || monthView.getVisibility() == View.GONE) {
                    monthView.setVisibility(View.VISIBLE);
                    weekView.setVisibility(View.GONE);
                }
                ViewGroup.MarginLayoutParams monthParams = (ViewGroup.MarginLayoutParams) calendarView.getLayoutParams();
                Converter convertDp = new Converter();
                monthParams.setMargins(convertDp.dipToPixels(context, 8), convertDp.dipToPixels(context, 8),
                        convertDp.dipToPixels(context, 8), convertDp.dipToPixels(context, 8));
                calendarView.setLayoutParams(monthParams);
                sheetDay.setActivated(false);
                sheetWeek.setActivated(false);
                sheetMonth.setActivated(true);
                materialSheetFab.hideSheet();
                break;

            case R.id.fab_sheet_item_week:
                if (weekView.getVisibility() == View.INVISIBLE || weekView.getVisibility() == View.GONE) {
                    weekView.setVisibility(View.VISIBLE);
                    monthView.setVisibility(View.GONE);
                    weekView.setNumberOfVisibleDays(weekNumber);
                }
                // Covers switching from day mode to week mode while the week view is already
                // visible, where the first check does not run.
                if (weekView.getVisibility() == View.VISIBLE && !(weekView.getNumberOfVisibleDays() == weekNumber)) {
                    weekView.setNumberOfVisibleDays(weekNumber);
                }
                ViewGroup.MarginLayoutParams weekParams = (ViewGroup.MarginLayoutParams) calendarView.getLayoutParams();
                Converter convertDp1 = new Converter();
                weekParams.setMargins(convertDp1.dipToPixels(context, 8), convertDp1.dipToPixels(context, 8),
                        convertDp1.dipToPixels(context, 8), convertDp1.dipToPixels(context, 8));
                calendarView.setLayoutParams(weekParams);
                sheetDay.setActivated(false);
                sheetWeek.setActivated(true);
                sheetMonth.setActivated(false);
                materialSheetFab.hideSheet();
                break;

            case R.id.fab_sheet_item_day:
                if (weekView.getVisibility() == View.INVISIBLE || weekView.getVisibility() == View.GONE) {
                    weekView.setVisibility(View.VISIBLE);
                    monthView.setVisibility(View.GONE);
                    weekView.setNumberOfVisibleDays(1);
                }
                // The same check in the other direction, for switching from week mode to day mode.
                if (weekView.getVisibility() == View.VISIBLE && !(weekView.getNumberOfVisibleDays() == 1)) {
                    weekView.setNumberOfVisibleDays(1);
                }
                ViewGroup.MarginLayoutParams dayParams = (ViewGroup.MarginLayoutParams) calendarView.getLayoutParams();
                Converter convertDp2 = new Converter();
                dayParams.setMargins(convertDp2.dipToPixels(context, 8), convertDp2.dipToPixels(context, 8),
                        convertDp2.dipToPixels(context, 8), convertDp2.dipToPixels(context, 8));
                calendarView.setLayoutParams(dayParams);
                sheetDay.setActivated(true);
                sheetWeek.setActivated(false);
                sheetMonth.setActivated(false);
                materialSheetFab.hideSheet();
                break;

            case R.id.fab_sheet_item_goto:
                materialSheetFab.hideSheet();
                Calendar now = Calendar.getInstance();
                // The picker opens on today's date. Its choice arrives in onDateSet.
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        BereavementCalendarFragment.this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setVersion(DatePickerDialog.Version.VERSION_2);
                dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
                break;
        }
    }

    /**
     * monthOfYear from the picker counts from 0. That is what Calendar.set and getData expect, so
     * the month calendar, the week view and the day list all move to the chosen day.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar now = Calendar.getInstance();
        now.set(year, monthOfYear, dayOfMonth);
        monthView.setSelectedDate(now);
        monthView.setCurrentDate(now);
        monthView.setDateSelected(now, true);
        weekView.goToDate(now);
        mAdapter = new BereavementListAdapter(context, getData(dayOfMonth, monthOfYear, year), BereavementCalendarFragment.this);
        mRecyclerView.setAdapter(mAdapter);
        startIntroAnimation();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a dialog built from the seleted_visit_dialog layout and fills its four text views. The
     * dialog must be shown before getCustomView returns the view that is filled. The visitType
     * text comes from onEventClick, which passes the description there.
     */
    public void showVisitDialog(String patientName, String date, String time, String visitType) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("Visit Details")
                .customView(R.layout.seleted_visit_dialog, true)
                .negativeText("Close")
                .negativeColor(fabColor)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
        selectedVisitDialog = dialog.getCustomView();

        final TextView patientNameTv, dateTv, timeTv, visitTypeTv;
        assert selectedVisitDialog != null;
        patientNameTv = (TextView) selectedVisitDialog.findViewById(R.id.dialogName);
        dateTv = (TextView) selectedVisitDialog.findViewById(R.id.dialogDate);
        timeTv = (TextView) selectedVisitDialog.findViewById(R.id.dialogTime);
        visitTypeTv = (TextView) selectedVisitDialog.findViewById(R.id.dialogVisitType);

        patientNameTv.setText(patientName);
        dateTv.setText(date);
        timeTv.setText(time);
        visitTypeTv.setText(visitType);
    }

    /**
     * Places the list 143 pixels lower and fully transparent, then animates it back into place and
     * to full opacity over 400 ms. It is called each time a new adapter is set.
     */
    private void startIntroAnimation() {
        mRecyclerView.setTranslationY(143);
        mRecyclerView.setAlpha(0);
        mRecyclerView.animate().translationY(0).setDuration(400).alpha(1)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }
}
