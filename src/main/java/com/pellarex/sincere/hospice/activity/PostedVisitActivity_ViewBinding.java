/*
 * Binds the five views PostedVisitActivity declares under a root view: the posted-visit list, the
 * toolbar, the refresh layout, the empty-list text and the patient name. unbind() sets each field
 * to null and forgets the activity, so the binding covers one bind and unbind cycle.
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
 * Binds the annotated view fields of PostedVisitActivity to their views under the given root;
 * unbind() clears them again.
 */
public class PostedVisitActivity_ViewBinding<T extends PostedVisitActivity> implements Unbinder {
  /**
   * The activity being bound. A null value means unbind() has already run.
   */
  protected T target;

  /**
   * UI thread only. Each required lookup throws with the field's name when the id is absent or the
   * view is of the wrong type.
   */
  @UiThread
  public PostedVisitActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.postedVisitList, "field 'mRecyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.noPostedVisit = Utils.findRequiredViewAsType(source, R.id.noPostedVisit, "field 'noPostedVisit'", TextView.class);
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patientName, "field 'patientName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;
    target.toolbar = null;
    target.swipeRefreshLayout = null;
    target.noPostedVisit = null;
    target.patientName = null;

    this.target = null;
  }
}
