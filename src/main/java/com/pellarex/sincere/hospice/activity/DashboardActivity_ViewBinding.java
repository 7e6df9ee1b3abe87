/*
 * Looks up the five views DashboardActivity declares for binding under a root view and assigns
 * them to its fields: the coordinator layout, the refresh overlay, the drawer, the navigation view
 * and the toolbar. unbind() sets them all to null again and drops the activity, so the binding
 * serves one bind and unbind cycle.
 */
package com.pellarex.sincere.hospice.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellarex.sincere.hospice.R;

/**
 * Binds the annotated view fields of DashboardActivity to their views under the given root;
 * unbind() clears them again.
 */
public class DashboardActivity_ViewBinding<T extends DashboardActivity> implements Unbinder {
  /**
   * Holds the activity until unbind(). A null value marks the binding as cleared.
   */
  protected T target;

  /**
   * Runs on the UI thread. A missing id or a view of the wrong class stops binding here with an
   * error naming the field.
   */
  @UiThread
  public DashboardActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.dashboardLayout = Utils.findRequiredViewAsType(source, R.id.dashboardLayout, "field 'dashboardLayout'", CoordinatorLayout.class);
    target.refreshOverlay = Utils.findRequiredViewAsType(source, R.id.refreshOverlay, "field 'refreshOverlay'", FrameLayout.class);
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice: the second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.dashboardLayout = null;
    target.refreshOverlay = null;
    target.drawer = null;
    target.navigationView = null;
    target.toolbar = null;

    this.target = null;
  }
}
