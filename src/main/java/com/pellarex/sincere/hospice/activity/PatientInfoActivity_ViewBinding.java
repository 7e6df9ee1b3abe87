/*
 * Binds PatientInfoActivity's annotated view fields to the views of its layout and clears them
 * again. The constructor looks up 28 ids under source, one per field, and unbind sets the same 28
 * fields back to null. ButterKnife's required lookups fail with an exception naming the field when
 * a view is missing or cannot be cast. The binding must therefore match the layout: adding or
 * renaming a field needs both the constructor and unbind changed together.
 */
package com.pellarex.sincere.hospice.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.graphics.Fab;

import de.hdodenhof.circleimageview.CircleImageView;

public class PatientInfoActivity_ViewBinding<T extends PatientInfoActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PatientInfoActivity_ViewBinding(T target, View source) {
    // Stored so unbind can clear the same activity's fields; a null value later marks the bindings
    // as cleared.
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The sheet and the overlay are looked up without a type, so they are bound as plain View and
    // any view with these ids is accepted.
    target.sheetView = Utils.findRequiredView(source, R.id.fab_sheet, "field 'sheetView'");
    target.overlay = Utils.findRequiredView(source, R.id.overlay, "field 'overlay'");
    // Both buttons are expected to be the app's own Fab class, not the support library button; a
    // layout using another class fails the cast.
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", Fab.class);
    target.fabViewMap = Utils.findRequiredViewAsType(source, R.id.fabViewMap, "field 'fabViewMap'", Fab.class);
    target.sheetMissedVisit = Utils.findRequiredViewAsType(source, R.id.fab_sheet_item_post_missed_visit, "field 'sheetMissedVisit'", TextView.class);
    target.sheetVerifyVisit = Utils.findRequiredViewAsType(source, R.id.fab_sheet_item_verify_visit, "field 'sheetVerifyVisit'", TextView.class);
    target.sheetViewMap = Utils.findRequiredViewAsType(source, R.id.fab_sheet_item_view_map, "field 'sheetViewMap'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.mainInfo = Utils.findRequiredViewAsType(source, R.id.mainInfo, "field 'mainInfo'", CardView.class);
    target.otherInfo = Utils.findRequiredViewAsType(source, R.id.otherInfo, "field 'otherInfo'", CardView.class);
    target.mapCardView = Utils.findRequiredViewAsType(source, R.id.mapCardView, "field 'mapCardView'", CardView.class);
    target.closeMap = Utils.findRequiredViewAsType(source, R.id.closeMap, "field 'closeMap'", Button.class);
    // The photo view must be a CircleImageView from the hdodenhof library.
    target.ivPatientPhoto = Utils.findRequiredViewAsType(source, R.id.ivPatientPhoto, "field 'ivPatientPhoto'", CircleImageView.class);
    target.mrNum = Utils.findRequiredViewAsType(source, R.id.mrNum, "field 'mrNum'", TextView.class);
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patientName, "field 'patientName'", TextView.class);
    target.socDate = Utils.findRequiredViewAsType(source, R.id.socDate, "field 'socDate'", TextView.class);
    target.benefitPeriod = Utils.findRequiredViewAsType(source, R.id.benefitPeriod, "field 'benefitPeriod'", TextView.class);
    target.visitDate = Utils.findRequiredViewAsType(source, R.id.visitDate, "field 'visitDate'", TextView.class);
    target.home = Utils.findRequiredViewAsType(source, R.id.home, "field 'home'", TextView.class);
    target.work = Utils.findRequiredViewAsType(source, R.id.work, "field 'work'", TextView.class);
    target.mobile = Utils.findRequiredViewAsType(source, R.id.mobile, "field 'mobile'", TextView.class);
    target.fax = Utils.findRequiredViewAsType(source, R.id.fax, "field 'fax'", TextView.class);
    target.dateOfBirth = Utils.findRequiredViewAsType(source, R.id.dateOfBirth, "field 'dateOfBirth'", TextView.class);
    target.physician = Utils.findRequiredViewAsType(source, R.id.physician, "field 'physician'", TextView.class);
    target.physicianNumber = Utils.findRequiredViewAsType(source, R.id.physicianNumber, "field 'physicianNumber'", TextView.class);
    // The visit date row has its own container besides the visitDate text, so the row as a whole
    // can be addressed apart from the text.
    target.visitDateLayout = Utils.findRequiredViewAsType(source, R.id.visitDateLayout, "field 'visitDateLayout'", LinearLayout.class);
    target.contentPatientInfo = Utils.findRequiredViewAsType(source, R.id.content_patient_info, "field 'contentPatientInfo'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, because the first call nulls target below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The fields are cleared in the same order as they were bound in the constructor, which keeps
    // the two lists easy to compare.
    target.toolbar = null;
    target.sheetView = null;
    target.overlay = null;
    target.fab = null;
    target.fabViewMap = null;
    target.sheetMissedVisit = null;
    target.sheetVerifyVisit = null;
    target.sheetViewMap = null;
    target.scrollView = null;
    target.mainInfo = null;
    target.otherInfo = null;
    target.mapCardView = null;
    target.closeMap = null;
    target.ivPatientPhoto = null;
    target.mrNum = null;
    target.patientName = null;
    target.socDate = null;
    target.benefitPeriod = null;
    target.visitDate = null;
    target.home = null;
    target.work = null;
    target.mobile = null;
    target.fax = null;
    target.dateOfBirth = null;
    target.physician = null;
    target.physicianNumber = null;
    target.visitDateLayout = null;
    target.contentPatientInfo = null;

    // Dropping the activity reference lets the activity be collected even if this binder outlives
    // it.
    this.target = null;
  }
}
