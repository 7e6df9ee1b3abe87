/*
 * Runs first-use walkthroughs built from MaterialTapTargetPrompt. Each public method opens the
 * SharedPreferences file named by the db_master string, shows one prompt, and in the two chained
 * guides builds a second prompt into a field that the first prompt's hide callback shows. When the
 * last prompt of a guide finishes hiding, a "...GuideIsDone" boolean is written, so closing a
 * guide early leaves it unmarked.
 */
package com.pellarex.sincere.hospice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alamkanak.weekview.WeekView;
import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.graphics.Fab;
import com.pellarex.sincere.hospice.helper.Converter;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class UserGuide {

    private Context context;
    private Activity activity;
    private SharedPreferences sharedPreferences;
    private MaterialTapTargetPrompt.Builder drawerTarget, showMapTarget;
    private int backgroundColor;
    private Converter converter;
    private ViewGroup.MarginLayoutParams params;

    /**
     * The label colour is read once here and used as the background of every prompt.
     */
    public UserGuide(Context context, Activity activity){
        this.context = context;
        this.activity = activity;
        backgroundColor = context.getResources().getColor(R.color.label);
    }

    /**
     * Shows the sync-icon prompt, then the drawer-icon prompt once the first has hidden, and
     * finally records PatientListGuideIsDone.
     */
    public void StartGuide(DrawerLayout drawerLayout, NavigationView navigationView) {
        sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.db_master), Context.MODE_PRIVATE);

            // The focal radius is 28 dp converted to pixels so the highlight matches the icon on
            // any screen density.
            new MaterialTapTargetPrompt.Builder(activity)
                    .setTarget(R.id.syncIcon)
                    .setFocalColour(activity.getResources().getColor(R.color.primary_color_dashboard))
                    .setIcon(R.drawable.ic_sync_white_36dp)
                    .setIconDrawableColourFilter(activity.getResources().getColor(R.color.white))
                    .setCaptureTouchEventOutsidePrompt(true)
                    .setFocalRadius((float) new Converter().dipToPixels(context, 28))
                    .setPrimaryText("Syncing your data")
                    .setBackgroundColour(backgroundColor)
                    .setSecondaryText("Tapping this icon will synchronize all necessary data from the server to this app")
                    .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                        public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                        }

                        // Reads drawerTarget when this prompt finishes hiding, so it relies on the
                        // assignment just below having run by then.
                        public void onHidePromptComplete() {
                            drawerTarget.show();
                        }
                    })
                    .show();

            // Built but not shown here; only the sync prompt's hide callback shows it.
            drawerTarget = new MaterialTapTargetPrompt.Builder(activity)
                    .setTarget(R.id.drawerIcon)
                    .setFocalColour(activity.getResources().getColor(R.color.primary_color_dashboard))
                    .setIcon(R.drawable.ic_menu_white_24dp)
                    .setIconDrawableColourFilter(activity.getResources().getColor(R.color.white))
                    .setCaptureTouchEventOutsidePrompt(true)
                    .setFocalRadius((float) new Converter().dipToPixels(context, 28))
                    .setPrimaryText("Open drawer")
                    .setBackgroundColour(backgroundColor)
                    .setSecondaryText("Tap this icon to access other menu of Sincere")
                    .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                        public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                        }

                        // Marks the patient list guide done only after the second prompt is gone;
                        // apply writes asynchronously.
                        public void onHidePromptComplete() {
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("PatientListGuideIsDone", true);
                            editor.apply();
                        }
                    });
    }

    public void visitCalendarGuide(Fab target, MaterialSheetFab materialSheetFab, TextView month, TextView week, TextView day, WeekView weekView, MaterialCalendarView monthView, CardView calendarView, int weekNumber) {
        sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.db_master), Context.MODE_PRIVATE);
            // A single prompt on the calendar button; no second prompt is chained.
            new MaterialTapTargetPrompt.Builder(activity)
                    .setTarget(target)
                    .setCaptureTouchEventOutsidePrompt(true)
                    .setPrimaryText("Calendar Menu")
                    .setBackgroundColour(backgroundColor)
                    .setSecondaryText("Tapping this button will show all available options of the calendar like changing its view to month, week or day and going to specific date")
                    .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                        public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                        }

                        // Opens the sheet as the prompt closes so the options it described appear,
                        // then records CalendarGuideIsDone.
                        public void onHidePromptComplete() {
                            materialSheetFab.showSheet();
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("CalendarGuideIsDone", true);
                            editor.apply();
                        }
                    })
                    .show();
    }

    public void messagesGuide(FloatingActionButton target){
        sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.db_master), Context.MODE_PRIVATE);

        // A single prompt on the compose button; messageGuideIsDone is written when it finishes
        // hiding.
        new MaterialTapTargetPrompt.Builder(activity)
                .setTarget(target)
                .setCaptureTouchEventOutsidePrompt(true)
                .setPrimaryText("Create Message")
                .setBackgroundColour(backgroundColor)
                .setSecondaryText("Tap this button to compose new message")
                .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                    public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                    }

                    public void onHidePromptComplete() {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("messageGuideIsDone", true);
                        editor.apply();
                    }
                })
                .show();
    }

    public void patientInfoGuide(Fab fab, boolean isFromPatientList){
        sharedPreferences = context.getSharedPreferences(
                context.getString(R.string.db_master), Context.MODE_PRIVATE);

        // Text for the expand button, used when the guide is not opened from the patient list.
        String fromCalendar = "This button will expand and show other options like View on Map, Verify Visit and Post as Missed Visit";

        // Chained like StartGuide: the more-icon prompt first, with a 24 dp focal radius, then
        // showMapTarget from its hide callback.
        new MaterialTapTargetPrompt.Builder(activity)
                .setTarget(R.id.moreIcon)
                .setFocalColour(activity.getResources().getColor(R.color.primary_color))
                .setIcon(R.drawable.ic_more_vert_white_24dp)
                .setIconDrawableColourFilter(activity.getResources().getColor(R.color.white))
                .setCaptureTouchEventOutsidePrompt(true)
                .setFocalRadius((float) new Converter().dipToPixels(context, 24))
                .setPrimaryText("More")
                .setBackgroundColour(backgroundColor)
                .setSecondaryText("Tap this icon to show other options for the patient")
                .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                    public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                    }

                    public void onHidePromptComplete() {
                        showMapTarget.show();
                    }
                })
                .show();

        // isFromPatientList picks the wording: true gives "Show map" with the map text, false
        // gives "Expand button" with fromCalendar.
        showMapTarget = new MaterialTapTargetPrompt.Builder(activity)
                .setTarget(fab)
                .setCaptureTouchEventOutsidePrompt(true)
                .setPrimaryText(isFromPatientList ? "Show map" : "Expand button")
                .setBackgroundColour(backgroundColor)
                .setSecondaryText(!isFromPatientList ? fromCalendar : "This button will show the address location and route to the patient on the map")
                .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                    public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                    }

                    // PatientInfoGuideIsDone is written once for both wordings, so one run covers
                    // both entry points.
                    public void onHidePromptComplete() {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("PatientInfoGuideIsDone", true);
                        editor.apply();
                    }
                });
    }


}
