/*
 * Binds MessageActivity's annotated view fields to the views of its layout and clears them again.
 * The constructor looks each id up under source and casts it to the field's type. ButterKnife
 * fails with an exception naming the field if a view is missing or of another type. unbind nulls
 * every field so the activity no longer holds its views.
 */
package com.pellarex.sincere.hospice.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellarex.sincere.hospice.R;

public class MessageActivity_ViewBinding<T extends MessageActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MessageActivity_ViewBinding(T target, View source) {
    // Kept so unbind can reach the same activity; it doubles as the flag that bindings are live.
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.refreshOverlay = Utils.findRequiredViewAsType(source, R.id.refreshOverlay, "field 'refreshOverlay'", FrameLayout.class);
    target.sender = Utils.findRequiredViewAsType(source, R.id.tvSender, "field 'sender'", TextView.class);
    target.dateSent = Utils.findRequiredViewAsType(source, R.id.tvDateSent, "field 'dateSent'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.tvMessage, "field 'message'", TextView.class);
    target.replyArea = Utils.findRequiredViewAsType(source, R.id.rlReplyArea, "field 'replyArea'", LinearLayout.class);
    target.sendMessage = Utils.findRequiredViewAsType(source, R.id.btnSendMessage, "field 'sendMessage'", FloatingActionButton.class);
    target.messageContent = Utils.findRequiredViewAsType(source, R.id.etMessageText, "field 'messageContent'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of clearing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.refreshOverlay = null;
    target.sender = null;
    target.dateSent = null;
    target.message = null;
    target.replyArea = null;
    target.sendMessage = null;
    target.messageContent = null;

    // Dropping the activity reference lets it be collected even while this binder object is still
    // held.
    this.target = null;
  }
}
