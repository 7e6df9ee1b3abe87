/*
 * Connects LauncherActivity's four bound view fields to views in a layout and later clears them.
 * The constructor looks up each id in the source view and fails with the field's name when the
 * view is missing or, for the typed lookups, of another class. unbind nulls the same fields and
 * then the target, so a second call throws IllegalStateException.
 */
package com.pellarex.sincere.hospice.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellarex.sincere.hospice.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class LauncherActivity_ViewBinding<T extends LauncherActivity> implements Unbinder {
    protected T target;

    @UiThread
    public LauncherActivity_ViewBinding(T target, View source) {
    this.target = target;

    // logo and contentLauncher are plain View fields, so their lookups need no type check.
    target.logo = Utils.findRequiredView(source, R.id.logo, "field 'logo'");
    target.contentLauncher = Utils.findRequiredView(source, R.id.content_launcher, "field 'contentLauncher'");
    target.progressWheel = Utils.findRequiredViewAsType(source, R.id.progressWheel, "field 'progressWheel'", ProgressWheel.class);
    target.justAMoment = Utils.findRequiredViewAsType(source, R.id.justAMoment, "field 'justAMoment'", TextView.class);
  }

    @Override
    @CallSuper
    public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.logo = null;
        target.contentLauncher = null;
        target.progressWheel = null;
        target.justAMoment = null;

        this.target = null;
    }
}
