/*
 * Looks up five views of VisitNoteListActivity under a root view and stores each one in the
 * activity's matching field. unbind() sets those fields back to null. The constructor must run
 * once the layout that holds these ids is in place, because every lookup is required. unbind()
 * works once per binding: it clears target, and a second call throws.
 */
package com.pellarex.sincere.hospice.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellarex.sincere.hospice.R;

/**
 * Binds the annotated view fields of VisitNoteListActivity to their views under the given root;
 * unbind() clears them again.
 */
public class VisitNoteListActivity_ViewBinding<T extends VisitNoteListActivity> implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind(), so null means the bindings are already cleared.
   */
  protected T target;

  @UiThread
  public VisitNoteListActivity_ViewBinding(T target, View source) {
    this.target = target;

    // A required lookup throws, with the field named in its message, if the id is missing or the
    // view has another type. A layout change that breaks a field therefore fails here at bind
    // time, not later on first use.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.visitNoteList, "field 'mRecyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patientName, "field 'patientName'", TextView.class);
    target.noVisitNotes = Utils.findRequiredViewAsType(source, R.id.noVisitNotes, "field 'noVisitNotes'", TextView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields stops the activity from holding these views after teardown.
    target.mRecyclerView = null;
    target.toolbar = null;
    target.patientName = null;
    target.noVisitNotes = null;
    target.swipeRefreshLayout = null;

    this.target = null;
  }
}
