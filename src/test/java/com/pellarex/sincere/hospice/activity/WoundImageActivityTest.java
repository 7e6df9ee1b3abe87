/*
 * Drives the wound-image screen end to end under Robolectric. It signs in, fetches the nurse's
 * visits to pick the one with plan id 2002, opens that visit's patient info and follows its menu
 * item into the wound image list. From there it picks a photo on the create screen, uploads it,
 * and checks that the list, once resumed, shows a second dated row holding one image. Last, it
 * saves and restores the screen's state to check that the patient name survives a rebuild. Each
 * step waits on the view it needs, since loading and uploading finish asynchronously.
 */
package com.pellarex.sincere.hospice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.webservice.VisitService;
import com.pellarex.sincere.hospice.object.Visit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class WoundImageActivityTest {

    @Test
    public void listsGridsAndUploadsAPickedPhotoFromAVisit() throws Exception {
        Harness.signIn();
        String token = Harness.prefs().getString("userToken");
        Visit greene = null;
        // The visit is fetched with the signed-in user's stored token. The loop keeps the last
        // visit whose plan id is 2002, and leaves greene null if there is none.
        for (Visit v : VisitService.getAllVisitDates(Harness.AGENCY, Harness.NURSE, token, Harness.app())) {
            if ("2002".equals(v.getVisitPlanId())) greene = v;
        }
        PatientInfoActivity info = Harness.open(new Intent(Harness.app(), PatientInfoActivity.class)
                .putExtra("isFromPatientList", false).putExtra("visit", greene), PatientInfoActivity.class);
        shadowOf(info).clickMenuItem(R.id.action_wound_images);
        // waitForStart returns the intent the info screen launched, so the wound screen is built
        // from exactly that intent and its extras. setup then drives it through create, start and
        // resume.
        ActivityController<WoundImageActivity> screen = Robolectric.buildActivity(WoundImageActivity.class, Harness.waitForStart(info)).setup();
        WoundImageActivity wounds = screen.get();

        RecyclerView list = (RecyclerView) wounds.findViewById(R.id.woundImageList);
        // Both the outer row and its nested image grid must be bound before the date label is
        // read. Checking only the outer count could find a row whose grid is still empty.
        Harness.waitFor(() -> list.getChildCount() > 0
                && ((RecyclerView) list.getChildAt(0).findViewById(R.id.woundImageGrid)).getChildCount() > 0);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.date)).getText().toString().startsWith("Posted on"));

        wounds.findViewById(R.id.fab).performClick();
        CreateWoundPhotoActivity create = Harness.open(Harness.waitForStart(wounds), CreateWoundPhotoActivity.class);
        GridView grid = (GridView) create.findViewById(R.id.gvPhotoList);
        create.findViewById(R.id.takePhoto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        // A real 40 by 30 PNG is written to the app's files directory, so the result handed back
        // carries a URI to a decodable image.
        File photo = new File(create.getFilesDir(), "wound.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Harness.waitFor(() -> grid.getChildCount() > 0);
        ((CheckBox) grid.getChildAt(0).getTag(R.id.cbCheck)).performClick();
        create.findViewById(R.id.uploadPhoto).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The upload ends with the create screen finishing. The list screen is then paused and
        // resumed so it runs onResume again before exactly two rows, the new one holding one
        // image, are expected.
        Harness.waitFor(create::isFinishing);
        screen.pause().resume();
        Harness.waitFor(() -> list.getChildCount() == 2
                && ((RecyclerView) list.getChildAt(1).findViewById(R.id.woundImageGrid)).getChildCount() == 1);

        // Saved state names the patient under the key it is restored from.
        Bundle saved = new Bundle();
        screen.saveInstanceState(saved);
        // The new activity is built with no intent, so the patient name it shows can only come
        // from the saved bundle.
        WoundImageActivity again = Robolectric.buildActivity(WoundImageActivity.class).setup(saved).get();
        assertEquals("Greene, Walter", ((TextView) again.findViewById(R.id.patientName)).getText().toString());
        // Its list is loaded before the test ends, so no row of it is bound in the next test.
        Harness.waitFor(() -> ((RecyclerView) again.findViewById(R.id.woundImageList)).getChildCount() > 0);
    }
}
