/*
 * Connects seven view fields of LoginActivity to views found by id in a layout, and clears them
 * again. The fields are the agency, user name and password inputs, the login card, the loading
 * layout, the remember-me check box and the login label. Each lookup is typed and fails with the
 * field's name when the view is missing or of another class. unbind should be called only once
 * after construction: it nulls every field it set and then its target, so a second call throws
 * IllegalStateException.
 */
package com.pellarex.sincere.hospice.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellarex.sincere.hospice.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
    protected T target;

    @UiThread
    public LoginActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.agency = Utils.findRequiredViewAsType(source, R.id.etAgencyID, "field 'agency'", MaterialEditText.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.etUsername, "field 'userName'", MaterialEditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.etPassword, "field 'password'", MaterialEditText.class);
    target.login = Utils.findRequiredViewAsType(source, R.id.btnLogin, "field 'login'", CardView.class);
    target.pb = Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pb'", RelativeLayout.class);
    target.rememberMe = Utils.findRequiredViewAsType(source, R.id.rememberMe, "field 'rememberMe'", AppCompatCheckBox.class);
    target.loginText = Utils.findRequiredViewAsType(source, R.id.loginText, "field 'loginText'", AppCompatTextView.class);
  }

    @Override
    @CallSuper
    public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.agency = null;
        target.userName = null;
        target.password = null;
        target.login = null;
        target.pb = null;
        target.rememberMe = null;
        target.loginText = null;

        this.target = null;
    }
}
