/*
 * Binds twelve view fields of a VisitsCalendarFragment to views found under a root view, and
 * clears them again on unbind. The constructor looks up each view by resource id through Butter
 * Knife's Utils and casts it where a type is given. unbind can succeed only once, because it
 * leaves target null and a second call then throws.
 */
package com.pellarex.sincere.hospice.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alamkanak.weekview.WeekView;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.graphics.Fab;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public class VisitsCalendarFragment_ViewBinding<T extends VisitsCalendarFragment> implements Unbinder {
  /**
   * Fragment whose fields this binding fills; it stays set until unbind, and null afterwards marks
   * the binding as cleared.
   */
  protected T target;

  @UiThread
  public VisitsCalendarFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup throws an exception naming the field if the id is missing under source
    // or the view has a different type, so the layout must contain all of these ids.
    target.calendarView = Utils.findRequiredViewAsType(source, R.id.calendarView, "field 'calendarView'", CardView.class);
    target.weekView = Utils.findRequiredViewAsType(source, R.id.weekView, "field 'weekView'", WeekView.class);
    target.monthView = Utils.findRequiredViewAsType(source, R.id.monthView, "field 'monthView'", MaterialCalendarView.class);
    // sheetView and overlay are plain View fields, so no type cast is checked for them.
    target.sheetView = Utils.findRequiredView(source, R.id.fab_sheet, "field 'sheetView'");
    target.overlay = Utils.findRequiredView(source, R.id.overlay, "field 'overlay'");
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", Fab.class);
    target.sheetMonth = Utils.findRequiredViewAsType(source, R.id.fab_sheet_item_month, "field 'sheetMonth'", TextView.class);
    target.sheetWeek = Utils.findRequiredViewAsType(source, R.id.fab_sheet_item_week, "field 'sheetWeek'", TextView.class);
    target.sheetDay = Utils.findRequiredViewAsType(source, R.id.fab_sheet_item_day, "field 'sheetDay'", TextView.class);
    target.sheetGoTo = Utils.findRequiredViewAsType(source, R.id.fab_sheet_item_goto, "field 'sheetGoTo'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.visitList, "field 'mRecyclerView'", RecyclerView.class);
    target.refreshOverlay = Utils.findRequiredViewAsType(source, R.id.refreshOverlay, "field 'refreshOverlay'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the field into a local so that the null check and the clearing below use the same
    // reference.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every field means the fragment no longer holds references to these views once
    // bindings are cleared.
    target.calendarView = null;
    target.weekView = null;
    target.monthView = null;
    target.sheetView = null;
    target.overlay = null;
    target.fab = null;
    target.sheetMonth = null;
    target.sheetWeek = null;
    target.sheetDay = null;
    target.sheetGoTo = null;
    target.mRecyclerView = null;
    target.refreshOverlay = null;

    // Cleared last, so a later call to unbind fails at the check above.
    this.target = null;
  }
}
