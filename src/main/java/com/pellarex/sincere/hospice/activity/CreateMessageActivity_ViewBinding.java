/*
 * Wires the views of a CreateMessageActivity to its annotated fields: the constructor looks each
 * one up by id in the given root view and casts it to the field's type, and unbind sets those
 * fields back to null. Utils.findRequiredViewAsType fails at bind time when an id is missing or
 * has the wrong type, naming the field in its message.
 */
package com.pellarex.sincere.hospice.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.android.ex.chips.RecipientEditTextView;
import com.pellarex.sincere.hospice.R;

public class CreateMessageActivity_ViewBinding<T extends CreateMessageActivity> implements Unbinder {
    /**
     * Activity whose fields are filled; set to null by unbind.
     */
    protected T target;

    @UiThread
    public CreateMessageActivity_ViewBinding(T target, View source) {
        this.target = target;

        // Each id here must match the @BindView annotation on the same field in the activity.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.users = Utils.findRequiredViewAsType(source, R.id.tvUsers, "field 'users'", TextView.class);
        target.selectedUser = Utils.findRequiredViewAsType(source, R.id.tvSelectedUsers, "field 'selectedUser'", TextView.class);
        target.subject = Utils.findRequiredViewAsType(source, R.id.etSubject, "field 'subject'", EditText.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.etMessage, "field 'message'", EditText.class);
        target.rl = Utils.findRequiredViewAsType(source, R.id.llUsers, "field 'rl'", RelativeLayout.class);
        target.recipientsList = Utils.findRequiredViewAsType(source, R.id.retRecipients, "field 'recipientsList'", RecipientEditTextView.class);
        target.refreshOverlay = Utils.findRequiredViewAsType(source, R.id.refreshOverlay, "field 'refreshOverlay'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first sets target to null at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.toolbar = null;
        target.users = null;
        target.selectedUser = null;
        target.subject = null;
        target.message = null;
        target.rl = null;
        target.recipientsList = null;
        target.refreshOverlay = null;

        this.target = null;
    }
}
