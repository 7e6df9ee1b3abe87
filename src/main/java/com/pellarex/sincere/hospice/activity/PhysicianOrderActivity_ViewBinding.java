/*
 * Binds the six views PhysicianOrderActivity declares under a root view: the toolbar, the refresh
 * layout, the list, the FAB, the empty-list text and the patient name. unbind() sets those fields
 * to null again and releases the activity, so each binding supports a single bind and unbind pass.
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
 * Binds the annotated view fields of PhysicianOrderActivity to their views under the given root;
 * unbind() clears them again.
 */
public class PhysicianOrderActivity_ViewBinding<T extends PhysicianOrderActivity> implements Unbinder {
  /**
   * The activity whose fields are filled. It becomes null once unbind() has run.
   */
  protected T target;

  /**
   * Runs on the UI thread. Each view is required: if an id is missing or the view has another
   * class, binding fails here with an error naming the field.
   */
  @UiThread
  public PhysicianOrderActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.commNotesList, "field 'mRecyclerView'", RecyclerView.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.noPhysicianOrder = Utils.findRequiredViewAsType(source, R.id.noPhysicianOrder, "field 'noPhysicianOrder'", TextView.class);
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patientName, "field 'patientName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind() a second time throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.swipeRefreshLayout = null;
    target.mRecyclerView = null;
    target.fab = null;
    target.noPhysicianOrder = null;
    target.patientName = null;

    // Releasing the reference keeps this binding from holding the activity after it is unbound.
    this.target = null;
  }
}
