/*
 * Assigns each of the thirteen bound view fields of a CreatePhysicianOrderActivity from the view
 * tree and later releases them. ButterKnife.bind in the activity creates an instance, and its
 * constructor looks up every view under the given root. unbind nulls the same fields and may run
 * only once.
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

public class CreatePhysicianOrderActivity_ViewBinding<T extends CreatePhysicianOrderActivity> implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already cleared.
   */
  protected T target;

  @UiThread
  public CreatePhysicianOrderActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing under source or the view is not of the given class,
    // and the quoted text names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.refreshOverlay = Utils.findRequiredViewAsType(source, R.id.refreshOverlay, "field 'refreshOverlay'", FrameLayout.class);
    target.refreshText = Utils.findRequiredViewAsType(source, R.id.refreshText, "field 'refreshText'", TextView.class);
    target.etNameText = Utils.findRequiredViewAsType(source, R.id.etPhysicianName, "field 'etNameText'", MaterialEditText.class);
    target.etAddressText = Utils.findRequiredViewAsType(source, R.id.etPhysicianAddress, "field 'etAddressText'", MaterialEditText.class);
    target.etTypeofOrder = Utils.findRequiredViewAsType(source, R.id.etTypeofOrder, "field 'etTypeofOrder'", MaterialEditText.class);
    target.etReasons = Utils.findRequiredViewAsType(source, R.id.etReasons, "field 'etReasons'", MaterialEditText.class);
    target.etPhysicianOrder = Utils.findRequiredViewAsType(source, R.id.etPhysicianOrder, "field 'etPhysicianOrder'", MaterialEditText.class);
    target.etGoal = Utils.findRequiredViewAsType(source, R.id.etGoal, "field 'etGoal'", MaterialEditText.class);
    target.orderDateText = Utils.findRequiredViewAsType(source, R.id.tvOrderDateText, "field 'orderDateText'", TextView.class);
    target.orderTimeText = Utils.findRequiredViewAsType(source, R.id.tvOrderTimeText, "field 'orderTimeText'", TextView.class);
    target.display = Utils.findRequiredViewAsType(source, R.id.llDisplay, "field 'display'", LinearLayout.class);
    target.verified = Utils.findRequiredViewAsType(source, R.id.cbOrder, "field 'verified'", AppCompatCheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.refreshOverlay = null;
    target.refreshText = null;
    target.etNameText = null;
    target.etAddressText = null;
    target.etTypeofOrder = null;
    target.etReasons = null;
    target.etPhysicianOrder = null;
    target.etGoal = null;
    target.orderDateText = null;
    target.orderTimeText = null;
    target.display = null;
    target.verified = null;

    this.target = null;
  }
}
