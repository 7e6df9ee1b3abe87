/*
 * Connects the activity's annotated view fields to the views in its layout and later clears them.
 * The constructor looks up each view by id in the source view and casts it to the field's type.
 * unbind sets every field to null and drops the target, so it can succeed only once.
 */
package com.pellarex.sincere.hospice.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellarex.sincere.hospice.R;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * target is held only until unbind, and T lets this binding also accept subclasses of the
 * activity.
 */
public class CreateCommNotesActivity_ViewBinding<T extends CreateCommNotesActivity> implements Unbinder {
  protected T target;

  /**
   * Must run on the UI thread once the layout is in place, because it searches the source view
   * hierarchy.
   */
  @UiThread
  public CreateCommNotesActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup requires a view of the expected type with that id, and the description string
    // names the field in the error raised when none is found.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.refreshOverlay = Utils.findRequiredViewAsType(source, R.id.refreshOverlay, "field 'refreshOverlay'", FrameLayout.class);
    target.refreshText = Utils.findRequiredViewAsType(source, R.id.refreshText, "field 'refreshText'", TextView.class);
    target.btnEffectiveDate = Utils.findRequiredViewAsType(source, R.id.tvEffectiveDate, "field 'btnEffectiveDate'", TextView.class);
    target.physicianName = Utils.findRequiredViewAsType(source, R.id.etPhysicianName, "field 'physicianName'", MaterialEditText.class);
    target.physicianAddress = Utils.findRequiredViewAsType(source, R.id.etPhysicianAddress, "field 'physicianAddress'", MaterialEditText.class);
    target.callerName = Utils.findRequiredViewAsType(source, R.id.etCallerName, "field 'callerName'", MaterialEditText.class);
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.etPhoneNumber, "field 'phoneNumber'", MaterialEditText.class);
    target.callDate = Utils.findRequiredViewAsType(source, R.id.etCallDate, "field 'callDate'", MaterialEditText.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.etTime, "field 'time'", MaterialEditText.class);
    target.effectiveDate = Utils.findRequiredViewAsType(source, R.id.etEffectiveDate, "field 'effectiveDate'", MaterialEditText.class);
    target.comments = Utils.findRequiredViewAsType(source, R.id.etComments, "field 'comments'", MaterialEditText.class);
    target.internal = Utils.findRequiredViewAsType(source, R.id.cbInternal, "field 'internal'", AppCompatCheckBox.class);
    target.createNotification = Utils.findRequiredViewAsType(source, R.id.cbCreateNotification, "field 'createNotification'", AppCompatCheckBox.class);
    target.otherReason = Utils.findRequiredViewAsType(source, R.id.etOther, "field 'otherReason'", MaterialEditText.class);
    target.notificationGroup = Utils.findRequiredViewAsType(source, R.id.llNotificationGroup, "field 'notificationGroup'", LinearLayout.class);
    target.display = Utils.findRequiredViewAsType(source, R.id.llDisplay, "field 'display'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws rather than passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Setting the fields to null releases the activity's references to its views, and any later
    // use of them in the activity fails with a null pointer.
    target.toolbar = null;
    target.refreshOverlay = null;
    target.refreshText = null;
    target.btnEffectiveDate = null;
    target.physicianName = null;
    target.physicianAddress = null;
    target.callerName = null;
    target.phoneNumber = null;
    target.callDate = null;
    target.time = null;
    target.effectiveDate = null;
    target.comments = null;
    target.internal = null;
    target.createNotification = null;
    target.otherReason = null;
    target.notificationGroup = null;
    target.display = null;

    // Clearing target last is what lets a repeated call be detected.
    this.target = null;
  }
}
