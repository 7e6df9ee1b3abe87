/*
 * Binds twelve view fields of the fragment to views found by id in an inflated layout, and clears
 * them again. The constructor sets each field from the source view, and Butter Knife's Utils
 * throws when an id is missing or the view has the wrong class. unbind sets the same fields to
 * null and drops the target, so it can run only once for each binding.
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

public class BereavementCalendarFragment_ViewBinding<T extends BereavementCalendarFragment> implements Unbinder {
  /**
   * Target whose fields are filled; unbind sets it to null, and that null is how a second unbind
   * is detected.
   */
  protected T target;

  @UiThread
  public BereavementCalendarFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.calendarView = Utils.findRequiredViewAsType(source, R.id.calendarView, "field 'calendarView'", CardView.class);
    target.weekView = Utils.findRequiredViewAsType(source, R.id.weekView, "field 'weekView'", WeekView.class);
    target.monthView = Utils.findRequiredViewAsType(source, R.id.monthView, "field 'monthView'", MaterialCalendarView.class);
    // sheetView and overlay are bound as plain View, so no cast is checked for them.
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
    T target = this.target;
    // A second call throws instead of doing nothing, so the owner must call unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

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

    // Dropping the target releases the fragment and marks this binding as spent.
    this.target = null;
  }
}
