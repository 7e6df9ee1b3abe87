/*
 * Finds each view that CommNotesActivity declares for binding under one root view and stores it in
 * the activity's field. unbind() later sets the same six fields to null and drops the activity, so
 * one binding object covers one bind and unbind cycle.
 */
package com.pellarex.sincere.hospice.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellarex.sincere.hospice.R;

/**
 * Binds the annotated view fields of CommNotesActivity to their views under the given root;
 * unbind() clears them again.
 */
public class CommNotesActivity_ViewBinding<T extends CommNotesActivity> implements Unbinder {
  /**
   * The bound activity. unbind() sets it to null, which is how a second unbind() is detected.
   */
  protected T target;

  /**
   * Must run on the UI thread. Every lookup is required, so an absent id or a view of another type
   * fails here with a message that names the field.
   */
  @UiThread
  public CommNotesActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.commNotesList, "field 'mRecyclerView'", RecyclerView.class);
    target.noCommNotes = Utils.findRequiredViewAsType(source, R.id.noCommNotes, "field 'noCommNotes'", TextView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patientName, "field 'patientName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind() finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.mRecyclerView = null;
    target.noCommNotes = null;
    target.swipeRefreshLayout = null;
    target.fab = null;
    target.patientName = null;

    // Dropping the reference lets the activity be collected while this binding object lives on.
    this.target = null;
  }
}
