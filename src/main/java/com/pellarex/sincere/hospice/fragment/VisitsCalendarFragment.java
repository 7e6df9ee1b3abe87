/*
 * Shows visits three ways on one screen: a week or day grid, a month calendar that marks days with
 * visits, and a list of the visits on the chosen day. Visits come from the list the dashboard
 * already holds, else from cached JSON, else from a background request, and setCalendarVisits
 * turns the resulting visitList into grid events and marked days. visitList is state shared by
 * every handler, and grid clicks and long presses find their visit again by matching the event id
 * to the visit plan id. A floating button opens a sheet that switches between month, week and day
 * modes or jumps to a picked date, which moves both calendars and refreshes the list.
 */
package com.pellarex.sincere.hospice.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.pellarex.sincere.hospice.activity.PatientInfoActivity;
import com.pellarex.sincere.hospice.adapter.VisitListAdapter;
import com.pellarex.sincere.hospice.connectivity.webservice.VisitService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.graphics.CalendarDecorator;
import com.pellarex.sincere.hospice.graphics.CalendarVisitsDecorator;
import com.pellarex.sincere.hospice.graphics.Fab;
import com.pellarex.sincere.hospice.helper.Converter;
import com.pellarex.sincere.hospice.object.RecyclerViewData;
import com.pellarex.sincere.hospice.object.Visit;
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

/**
 * The implemented interfaces let this fragment act as the listener for the grid, the month
 * calendar, the sheet items and the date picker, so each callback below is reached through one of
 * those registrations.
 */
public class VisitsCalendarFragment extends Fragment implements MonthLoader.MonthChangeListener,
        WeekView.EventClickListener, WeekView.EventLongPressListener, OnDateSelectedListener, View.OnClickListener, DatePickerDialog.OnDateSetListener {
    /**
     * Name of the SecurePreferences store opened in initPrefs; agencyID and userID below are the
     * keys requestVisits reads from it.
     */
    public static final String USERPREFERENCES = "userPreferences";
    public static final String agencyID = "agencyID";
    public static final String userID = "userID";

    /**
     * Kept from onAttach and used for resources, preferences and dialogs; the guide casts it to
     * Activity to reach the UI thread.
     */
    Context context;

    View calendarFragment;
    View selectedVisitDialog;

    @BindView(R.id.weekView)
    WeekView weekView;
    @BindView(R.id.monthView)
    MaterialCalendarView monthView;
    @BindView(R.id.calendarView)
    CardView calendarView;
    @BindView(R.id.visitList)
    RecyclerView mRecyclerView;
    /**
     * Replaced with a new VisitListAdapter each time the chosen day changes rather than updated in
     * place.
     */
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    @BindView(R.id.overlay)
    View overlay;
    @BindView(R.id.fab)
    Fab fab;
    /**
     * Accent colour read in setupViews and used for the fab, the month arrows and the dialog
     * buttons.
     */
    int fabColor;
    @BindView(R.id.fab_sheet)
    View sheetView;

    @BindView(R.id.fab_sheet_item_month)
    TextView sheetMonth;
    @BindView(R.id.fab_sheet_item_week)
    TextView sheetWeek;
    @BindView(R.id.fab_sheet_item_day)
    TextView sheetDay;
    @BindView(R.id.fab_sheet_item_goto)
    TextView sheetGoTo;
    int sheetColor;
    int textColor;
    MaterialSheetFab materialSheetFab;

    /**
     * Days on which at least one visit starts; CalendarVisitsDecorator marks them in the month
     * view, and setCalendarVisits rebuilds the set on each load.
     */
    HashSet<CalendarDay> dates;
    /**
     * Grid events built from visitList. onMonthChange filters this list, so it has to exist before
     * the first load, which is why the constructor creates it empty.
     */
    private List<WeekViewEvent> visits;
    @BindView(R.id.refreshOverlay)
    FrameLayout refreshOverlay;
    /**
     * Days shown in week mode: 6 on tablets, 3 otherwise. The week sheet item restores this count
     * after day mode has set it to 1.
     */
    int weekNumber;
    /**
     * Source visits for the grid, the day list and the event handlers. After each request it is
     * also written to DashboardActivity.visits, so a later initPrefs can use it without loading.
     */
    private List<Visit> visitList;
    private SecurePreferences prefs;

    public VisitsCalendarFragment() {
        visits = new ArrayList<>();
    }

    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach; the later steps use this field rather than getActivity.
        this.context = context;
        System.out.println("attached");

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated root is kept so ButterKnife can bind into it and snackbars can anchor to
        // it.
        calendarFragment = inflater.inflate(R.layout.fragment_visits_calendar, container, false);

        // Order matters: views are bound first, setupFab needs the bound fab, sheet and colours,
        // and initPrefs runs last because its delayed load and guide both touch views built here.
        setupViews();
        setupFab();
        setupListeners();
        initPrefs();

        return calendarFragment;
    }

    private void setupViews() {
        sheetColor = getResources().getColor(R.color.white);
        fabColor = getResources().getColor(R.color.accent_color);
        textColor = getResources().getColor(R.color.text_black_87);

        // The @BindView fields stay null until this call, so setMarginParams and the month and
        // week setup must come after it.
        ButterKnife.bind(this, calendarFragment);
        setMarginParams();

        // initialize monthView
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        // Starts on today; setCalendarVisits selects today again once visits are loaded.
        monthView.setSelectedDate(calendar);
        monthView.addDecorator(new CalendarDecorator(context));
        monthView.setArrowColor(fabColor);

        // initialize weekView
        if (getResources().getBoolean(R.bool.isTablet)) {
            weekNumber = 6;
        } else {
            weekNumber = 3;
        }

        weekView.setNumberOfVisibleDays(weekNumber);


        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    private void initPrefs() {
        // Built before the delayed load is posted because requestVisits reads the agency, user and
        // token from it in the background.
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);

        // The Handler is created on the main thread, so the load runs there 500 ms later.
        // DashboardActivity.visits is tried first, then the cached JSON, and a network request
        // starts only when both are missing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (DashboardActivity.visits != null) {
                    visitList = DashboardActivity.visits;
                    setCalendarVisits();
                } else if (!checkCache()) {
                    new requestVisits().execute();
                }
            }
        }, 500);

        SharedPreferences sharedPreferences = context.getSharedPreferences(getString(R.string.db_master), Context.MODE_PRIVATE);

        boolean guideIsDone = sharedPreferences.getBoolean("CalendarGuideIsDone", false);

        // The guide runs while the flag is false. TimerTask runs off the main thread, so the guide
        // is posted back to the UI thread of the activity kept at attach, unless the user has left
        // this page. It needs materialSheetFab, which setupFab has already built. The timer ends
        // with its one task.
        if (!guideIsDone) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isAdded()) {
                                return;
                            }
                            UserGuide userGuide = new UserGuide(context, getActivity());
                            userGuide.visitCalendarGuide(fab, materialSheetFab, sheetMonth, sheetWeek, sheetDay, weekView, monthView, calendarView, weekNumber);
                        }
                    });
                }
            }, 300);
        }

    }

    private void setupFab() {
        // The sheet opens from the fab over the overlay with a white sheet and the accent fab
        // colour; the four listener callbacks below do nothing.
        materialSheetFab = new MaterialSheetFab<>(fab, sheetView, overlay,
                sheetColor, fabColor);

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

        // Marks week as the active mode in the sheet; onClick moves this mark whenever the mode
        // changes.
        sheetWeek.setActivated(false);
        sheetWeek.setActivated(true);
        sheetMonth.setActivated(false);
        sheetDay.setActivated(false);

        // All four items route to onClick, which tells them apart by view id.
        sheetMonth.setOnClickListener(this);
        sheetWeek.setOnClickListener(this);
        sheetDay.setOnClickListener(this);
        sheetGoTo.setOnClickListener(this);
    }

    private void setupListeners() {
        // Set listeners
        weekView.setOnEventClickListener(this);
        // The grid pulls its events through onMonthChange, so this registration is what makes
        // loaded visits appear.
        weekView.setMonthChangeListener(this);
        weekView.setEventLongPressListener(this);
        monthView.setOnDateChangedListener(this);
    }

    private void setMarginParams() {
        // below lollipop: reset fab margins and offset the sheet
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                    fab.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            fab.setLayoutParams(params);

            ViewGroup.MarginLayoutParams sheetParams = (ViewGroup.MarginLayoutParams)
                    sheetView.getLayoutParams();

            Converter converter = new Converter();
            // The 16dp values are turned into pixels by Converter and set as the right and bottom
            // margins of the sheet.
            sheetParams.setMargins(0, 0, converter.dipToPixels(context, 16),
                    converter.dipToPixels(context, 16));
            sheetView.setLayoutParams(sheetParams);
        }
    }

    /**
     * Reads the JSON stored under allVisitsKey. When present it becomes visitList and the
     * calendars are drawn from it, returning true so initPrefs skips the network; when absent it
     * returns false and leaves visitList untouched.
     */
    private boolean checkCache() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.db_master), Context.MODE_PRIVATE);
        String json = sharedPreferences.getString(context.getString(R.string.allVisitsKey), null);

        if (json != null) {
            visitList = VisitService.getAllVisitDatesFromCache(json);
            setCalendarVisits();
            return true;
        } else {
            return false;
        }
    }

    //This is required by WeekView.MonthChangeListener
    @Override
    public List<? extends WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        // Populate the week view with the events of the requested month.
        List<WeekViewEvent> events = new ArrayList<>();

        // Walks every loaded event on each call; before the first load visits is empty, so the
        // grid draws nothing.
        for (WeekViewEvent event : visits) {
            if (eventMatches(event, newYear, newMonth)) {
                events.add(event);
            }
        }

        return events;
    }

    /**
     * The grid's month is one more than Calendar.MONTH, hence month - 1: for newMonth 3 an event
     * matches when its start or end has Calendar.MONTH 2 in that year. An event whose start and
     * end fall in different months is returned for both.
     */
    private boolean eventMatches(WeekViewEvent event, int year, int month) {
        return (event.getStartTime().get(Calendar.YEAR) == year && event.getStartTime().get(Calendar.MONTH) == month - 1) || (event.getEndTime().get(Calendar.YEAR) == year && event.getEndTime().get(Calendar.MONTH) == month - 1);
    }

    //This is required by WeekView.EventClickListener
    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        // The event id came from the visit plan id in setCalendarVisits, so comparing its text
        // form finds the visit again; each matching visit opens its own dialog with name, date,
        // time range and visit type.
        for (int i = 0; visitList.size() > i; i++) {
            if (String.valueOf(event.getId()).equals(visitList.get(i).getVisitPlanId())) {
                showVisitDialog(event.getName(), visitList.get(i).getActualVisitDate(), visitList.get(i).getStartTime() + " - " + visitList.get(i).getEndTime(),
                        "Visit type: " + visitList.get(i).getVisitTypeDesc(), visitList.get(i));
            }
        }
    }

    //This is required by WeekView.EventLongPressListener
    @Override
    public void onEventLongPress(WeekViewEvent event, RectF eventRect) {
        // Same lookup as onEventClick, but goes straight to the patient screen instead of the
        // details dialog.
        for (int i = 0; visitList.size() > i; i++) {
            if (String.valueOf(event.getId()).equals(visitList.get(i).getVisitPlanId())) {

                // A patient counts as discharged unless its id appears, ignoring case, in
                // DashboardActivity.patients; the search stops at the first match.
                boolean isDischarged = true;

                for (int j = 0; DashboardActivity.patients.size() > j; j++) {
                    System.out.println(DashboardActivity.patients.get(j).getPatientId() + " - " + visitList.get(i).getPatientId());

                    if (DashboardActivity.patients.get(j).getPatientId().equalsIgnoreCase(visitList.get(i).getPatientId())) {
                        isDischarged = false;
                        break;
                    }
                }

                if (isDischarged) {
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
                    // The matched visit travels to PatientInfoActivity as an extra, with
                    // isFromPatientList set to false.
                    Intent intent = new Intent(context, PatientInfoActivity.class);
                    intent.putExtra("isFromPatientList", false);
                    intent.putExtra("visit", visitList.get(i));
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Rebuilds the list for the tapped day and replays the slide-in animation; the selected
        // flag is not checked.
        mAdapter = new VisitListAdapter(context, getData(date.getDay(), date.getMonth(), date.getYear()));

        mRecyclerView.setAdapter(mAdapter);

        startIntroAnimation();

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Public entry that starts a fresh request whatever DashboardActivity.visits or the cache
     * hold.
     */
    public void executeRequestVisits() {
        new requestVisits().execute();
    }

    /**
     * Rebuilds visits and dates from scratch so earlier events do not remain. Each call adds one
     * more CalendarVisitsDecorator; onPostExecute clears decorators before calling it.
     */
    private void setCalendarVisits() {
        try {

            visits = new ArrayList<>();
            dates = new HashSet<>();

            for (int i = 0; visitList.size() > i; i++) {

                // Date and time are joined as text for the pattern below: a visit date in
                // MM/dd/yyyy form plus a start of 09:30 gives one string the pattern MM/dd/yyyy
                // HH:mm parses.
                String startTime = visitList.get(i).getActualVisitDate() + " " + visitList.get(i).getStartTime();
                String endTime = visitList.get(i).getActualVisitDate() + " " + visitList.get(i).getEndTime();

                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());

                Date dateStart = sdf.parse(startTime);
                Date dateEnd = sdf.parse(endTime);

                Calendar calendar1 = Calendar.getInstance();
                Calendar calendar2 = Calendar.getInstance();

                WeekViewEvent weekViewEvent = new WeekViewEvent();

                weekViewEvent.setName(visitList.get(i).getPatientLname() + ", " + visitList.get(i).getPatientFname());
                // The visit plan id becomes the event id, and the click handlers map events back
                // to visits by this id, compared as text. A non-numeric id throws
                // NumberFormatException and ends the loop like a parse failure.
                weekViewEvent.setId(Long.parseLong(visitList.get(i).getVisitPlanId()));

                calendar1.setTime(dateStart);
                weekViewEvent.setStartTime(calendar1);

                calendar2.setTime(dateEnd);
                weekViewEvent.setEndTime(calendar2);

                weekViewEvent.setColor(getResources().getColor(R.color.accent_color));

                // Only the start day is marked in the month view, even when the end falls on
                // another day.
                dates.add(new CalendarDay(dateStart));

                visits.add(weekViewEvent);
            }

            monthView.addDecorator(new CalendarVisitsDecorator
                    (dates));

            // Moves the month view to today and selects it, then fills the list for today using
            // Calendar's zero-based month, as getData expects.
            Date today = new Date();
            monthView.setCurrentDate(today);
            monthView.setSelectedDate(today);
            monthView.setDateSelected(today, true);

            mAdapter = new VisitListAdapter(context, getData(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.YEAR)));

            mRecyclerView.setAdapter(mAdapter);

            startIntroAnimation();

            mAdapter.notifyDataSetChanged();

            // Makes the grid ask onMonthChange again so it draws the new events.
            weekView.notifyDatasetChanged();

        } catch (Exception e) {
            // Any exception in the loop, including a parse or number failure, lands here, so the
            // decorator, today's list and the grid refresh run only when every visit converted;
            // visits keeps the events built before the failure.
            e.printStackTrace();
        }
    }

    /**
     * Builds the rows for one day by text match on the visit date. month is zero-based as Calendar
     * gives it, and day and month are padded to two digits: day 5 and month 2 give 03/05/ followed
     * by the year. The match ignores case, and a day without visits yields an empty list.
     */
    public List<RecyclerViewData> getData(int day, int month, int year) {
        String date = String.valueOf(month + 1 >= 10 ? (month + 1) : ("0" + (month + 1))) + "/" +
                String.valueOf(day >= 10 ? (day) : ("0" + day)) + "/" + String.valueOf(year);
        Log.d("date", date);

        List<RecyclerViewData> data = new ArrayList<>();

        for (int i = 0; i < visitList.size(); i++) {

            if (date.equalsIgnoreCase(visitList.get(i).getActualVisitDate())) {
                RecyclerViewData current = new RecyclerViewData();
                current.patientName = visitList.get(i).getPatientLname() + ", " + visitList.get(i).getPatientFname();
                current.startTime = visitList.get(i).getStartTime();
                current.endTime = visitList.get(i).getEndTime();
                current.visit = visitList.get(i);
                data.add(current);
            }
        }
        return data;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.fab_sheet_item_month:

                // Month mode shows the month view and hides the grid; the sheet mark then moves to
                // month.
                if (monthView.getVisibility() == View.INVISIBLE || monthView.getVisibility() == View.GONE) {

                    monthView.setVisibility(View.VISIBLE);
                    weekView.setVisibility(View.GONE);
                }

                // The card gets 8dp margins on each side in every mode.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                        calendarView.getLayoutParams();

                Converter converter = new Converter();

                params.setMargins(converter.dipToPixels(context, 8),
                        converter.dipToPixels(context, 8),
                        converter.dipToPixels(context, 8),
                        converter.dipToPixels(context, 8));

                calendarView.setLayoutParams(params);

                sheetDay.setActivated(false);
                sheetWeek.setActivated(false);
                sheetMonth.setActivated(true);

                materialSheetFab.hideSheet();
                break;

            case R.id.fab_sheet_item_week:

                // Coming from month mode, the day count is set here; the check below covers
                // switching from day mode, where the grid is already visible showing one day.
                if (weekView.getVisibility() == View.INVISIBLE || weekView.getVisibility() == View.GONE) {
                    weekView.setVisibility(View.VISIBLE);
                    monthView.setVisibility(View.GONE);

                    weekView.setNumberOfVisibleDays(weekNumber);
                }

                if (weekView.getVisibility() == View.VISIBLE && weekView.getNumberOfVisibleDays() != weekNumber) {
                    weekView.setNumberOfVisibleDays(weekNumber);
                }

                ViewGroup.MarginLayoutParams rparams = (ViewGroup.MarginLayoutParams)
                        calendarView.getLayoutParams();

                Converter rconverter = new Converter();

                rparams.setMargins(rconverter.dipToPixels(context, 8),
                        rconverter.dipToPixels(context, 8),
                        rconverter.dipToPixels(context, 8),
                        rconverter.dipToPixels(context, 8));

                calendarView.setLayoutParams(rparams);

                sheetDay.setActivated(false);
                sheetWeek.setActivated(true);
                sheetMonth.setActivated(false);

                materialSheetFab.hideSheet();
                break;

            case R.id.fab_sheet_item_day:

                // Day mode mirrors week mode with a single visible day.
                if (weekView.getVisibility() == View.INVISIBLE || weekView.getVisibility() == View.GONE) {
                    weekView.setVisibility(View.VISIBLE);
                    monthView.setVisibility(View.GONE);

                    weekView.setNumberOfVisibleDays(1);
                }

                if (weekView.getVisibility() == View.VISIBLE && weekView.getNumberOfVisibleDays() != 1) {
                    weekView.setNumberOfVisibleDays(1);
                }

                ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams)
                        calendarView.getLayoutParams();

                Converter lconverter = new Converter();

                lparams.setMargins(lconverter.dipToPixels(context, 8),
                        lconverter.dipToPixels(context, 8),
                        lconverter.dipToPixels(context, 8),
                        lconverter.dipToPixels(context, 8));

                calendarView.setLayoutParams(lparams);

                sheetDay.setActivated(true);
                sheetWeek.setActivated(false);
                sheetMonth.setActivated(false);

                materialSheetFab.hideSheet();
                break;

            // The picker opens on today and reports back to onDateSet, since this fragment is
            // passed as its listener.
            case R.id.fab_sheet_item_goto:
                materialSheetFab.hideSheet();
                // Date picker
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        this,
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setVersion(DatePickerDialog.Version.VERSION_2);
                // Shown through the activity's platform fragment manager, not this support
                // fragment's manager.
                dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);

        // Both calendars move to the picked day, and the list is rebuilt for it whether the grid
        // or the month view is showing.
        monthView.setSelectedDate(calendar);
        monthView.setCurrentDate(calendar);
        monthView.setDateSelected(calendar, true);

        weekView.goToDate(calendar);

        mAdapter = new VisitListAdapter(context, getData(dayOfMonth, monthOfYear, year));

        mRecyclerView.setAdapter(mAdapter);

        startIntroAnimation();

        mAdapter.notifyDataSetChanged();
    }

    /**
     * The custom view exists only after show(), so the four text views are looked up and filled
     * from the given strings afterwards.
     */
    private void showVisitDialog(String patientName, String date, String time, String visitType, final Visit visit) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("Visit Details")
                .customView(R.layout.seleted_visit_dialog, true)
                .positiveText("View Patient Info")
                .positiveColor(fabColor)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The positive button runs the same discharged check as onEventLongPress
                        // before opening the patient screen.
                        dialog.dismiss();
                        boolean isDischarged = true;

                        for (int i = 0; DashboardActivity.patients.size() > i; i++) {
                            System.out.println(DashboardActivity.patients.get(i).getPatientId() + " - " + visit.getPatientId());

                            if (DashboardActivity.patients.get(i).getPatientId().equalsIgnoreCase(visit.getPatientId())) {
                                isDischarged = false;
                                break;
                            }
                        }

                        if (isDischarged) {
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
                            Intent intent = new Intent(context, PatientInfoActivity.class);
                            intent.putExtra("isFromPatientList", false);
                            intent.putExtra("visit", visit);
                            startActivity(intent);
                        }
                    }
                })
                .negativeText("Cancel")
                .negativeColor(fabColor)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();

        selectedVisitDialog = dialog.getCustomView();

        assert selectedVisitDialog != null;
        TextView patientNameTv = (TextView) selectedVisitDialog.findViewById(R.id.dialogName);
        TextView dateTv = (TextView) selectedVisitDialog.findViewById(R.id.dialogDate);
        TextView timeTv = (TextView) selectedVisitDialog.findViewById(R.id.dialogTime);
        TextView visitTypeTv = (TextView) selectedVisitDialog.findViewById(R.id.dialogVisitType);

        patientNameTv.setText(patientName);
        dateTv.setText(date);
        timeTv.setText(time);
        visitTypeTv.setText(visitType);
    }

    private void startIntroAnimation() {
        // The list starts 143 pixels lower and fully transparent, then slides up while fading in
        // over 400 ms; it runs after each new adapter is set.
        mRecyclerView.setTranslationY(143);
        mRecyclerView.setAlpha(0);
        mRecyclerView.animate()
                .translationY(0)
                .setDuration(400)
                .alpha(1)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    /**
     * Background load of visits: the overlay is shown and the fab hidden while it runs, and
     * onPostExecute restores both.
     */
    private class requestVisits extends AsyncTask<String, String, String> {
        // Takes the place of visitList on the UI thread once the server has answered, so a failed
        // request keeps the list that the shown events come from.
        private List<Visit> fetched;

        @Override
        protected void onPreExecute() {
            refreshOverlay.setVisibility(View.VISIBLE);
            fab.hide();
            super.onPreExecute();


        }

        @Override
        protected String doInBackground(String... params) {
            try {
                fetched = VisitService.getAllVisitDates(prefs.getString(agencyID), prefs.getString(userID), prefs.getString("userToken"), getActivity());

                // Result codes: empty when the first visit's plan id is the text null, success
                // otherwise after visitSynced is stored, and null for an empty or null list or any
                // exception, which onPostExecute reports as a connection error.
                if (fetched != null && fetched.size() > 0) {
                    if (fetched.get(0).getVisitPlanId().equals("null")) {
                        return "empty";
                    } else {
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
            if (result != null) {
                visitList = fetched;
            }
            try {
                super.onPostExecute(result);
                Msg msg;
                // Failure and empty results only show a snackbar on the fragment's root view; the
                // calendars keep what they already showed.
                if (result == null) {
                    msg = new Msg();
                    msg.SnackbarMessage(getString(R.string.error_connection), calendarFragment);
                } else if (result.equals("empty")) {
                    msg = new Msg();
                    msg.SnackbarMessage("You have no patients to visits.", calendarFragment);

                } else {
                    // Clears decorators and re-adds the base CalendarDecorator before
                    // setCalendarVisits adds the visits decorator, so marks from an earlier load
                    // do not stay.
                    monthView.removeDecorators();
                    monthView.addDecorator(new CalendarDecorator(context));
                    setCalendarVisits();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This runs on success, on empty and on failure alike. After a failure it keeps the
            // earlier list, which is null when no load has worked yet, and then the next
            // initPrefs falls back to the cache or the network.
            DashboardActivity.visits = visitList;

            // Ends the loading state begun in onPreExecute, whatever the result.
            refreshOverlay.setVisibility(View.GONE);
            fab.show();
        }
    }
}
