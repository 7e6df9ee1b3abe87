/*
 * Links the view fields of VisitVerifyActivity to the views with matching ids under a given root,
 * and clears them again on unbind. The constructor must run with the activity's view tree before
 * those fields are used. unbind may run only once.
 */
package com.pellarex.sincere.hospice.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellarex.sincere.hospice.R;

public class VisitVerifyActivity_ViewBinding<T extends VisitVerifyActivity> implements Unbinder {
  protected T target;

  @UiThread
  public VisitVerifyActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing under source or the view has another type. The
    // quoted field name goes into that error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'date'", TextView.class);
    target.timeIn = Utils.findRequiredViewAsType(source, R.id.tvTimeIn, "field 'timeIn'", TextView.class);
    target.timeOut = Utils.findRequiredViewAsType(source, R.id.tvTimeOut, "field 'timeOut'", TextView.class);
    target.visitType = Utils.findRequiredViewAsType(source, R.id.tvVisitType, "field 'visitType'", TextView.class);
    target.patientSign = Utils.findRequiredViewAsType(source, R.id.imPatientSign, "field 'patientSign'", ImageView.class);
    target.userSign = Utils.findRequiredViewAsType(source, R.id.imUserSign, "field 'userSign'", ImageView.class);
    target.patientSignCard = Utils.findRequiredViewAsType(source, R.id.patientSignCard, "field 'patientSignCard'", CardView.class);
    target.careStaffSignCard = Utils.findRequiredViewAsType(source, R.id.careStaffSignCard, "field 'careStaffSignCard'", CardView.class);
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btnSubmit, "field 'btnSubmit'", Button.class);
    target.refreshOverlay = Utils.findRequiredViewAsType(source, R.id.refreshOverlay, "field 'refreshOverlay'", FrameLayout.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind finds target already nulled and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.date = null;
    target.timeIn = null;
    target.timeOut = null;
    target.visitType = null;
    target.patientSign = null;
    target.userSign = null;
    target.patientSignCard = null;
    target.careStaffSignCard = null;
    target.btnSubmit = null;
    target.refreshOverlay = null;

    // Dropping the reference releases the activity and marks this binding as cleared for the check
    // above.
    this.target = null;
  }
}
