/*
 * Binds the activity's six view fields to views found by id under the given root, and clears them
 * again in unbind. Each lookup goes through findRequiredViewAsType with a description of the
 * field, so a missing or wrongly typed view fails when the binding is built rather than later.
 * unbind nulls every field and then the target.
 */
package com.pellarex.sincere.hospice.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellarex.sincere.hospice.R;

public class UploadDocumentActivity_ViewBinding<T extends UploadDocumentActivity> implements Unbinder {
  protected T target;

  @UiThread
  public UploadDocumentActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.previewText = Utils.findRequiredViewAsType(source, R.id.tvPreview, "field 'previewText'", TextView.class);
    target.preview = Utils.findRequiredViewAsType(source, R.id.ivPreview, "field 'preview'", ImageView.class);
    target.docGrid = Utils.findRequiredViewAsType(source, R.id.gvPhotoList, "field 'docGrid'", GridView.class);
    target.takePhoto = Utils.findRequiredViewAsType(source, R.id.takePhoto, "field 'takePhoto'", Button.class);
    target.uploadDocument = Utils.findRequiredViewAsType(source, R.id.uploadDocument, "field 'uploadDocument'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind nulls target at its end, so a repeated call is caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.toolbar = null;
    target.previewText = null;
    target.preview = null;
    target.docGrid = null;
    target.takePhoto = null;
    target.uploadDocument = null;

    this.target = null;
  }
}
