/*
 * Robolectric test of a patient's documents: the list loads and previews, photos are captured
 * through a registered camera activity, one of them across a recreation of the upload screen, then
 * checked photos are uploaded and appear in the list. takePhoto plays the camera's part by writing
 * a small PNG to the path of the media store row the app allocated, then delivers the result to
 * whichever upload activity is current. The test also restores the list screen from saved state
 * and uploads straight through DocumentService to check a name containing a space.
 */
package com.pellarex.sincere.hospice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.webservice.DocumentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DocumentActivityTest {

    /** Takes a photo from the upload screen and hands it back as the camera app does, to a screen recreated meanwhile if asked. */
    private static Uri takePhoto(ActivityController<UploadDocumentActivity> screen, boolean recreated) throws Exception {
        UploadDocumentActivity upload = screen.get();
        upload.findViewById(R.id.takePhoto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult shot = shadowOf(upload).getNextStartedActivityForResult();
        // The app allocates the output uri itself and passes it as EXTRA_OUTPUT; the camera writes
        // there.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The DATA column of that media store row gives the file path the camera must write to.
        Cursor row = upload.getContentResolver().query(output, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File photo = new File(row.getString(0));
        // The parent folder may not exist yet, so it is made before a 40 by 30 PNG is written.
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        if (recreated) {
            // Recreating before the result arrives means the new instance has to find the pending
            // capture on its own.
            screen.recreate();
        }
        // screen.get() returns the recreated instance when recreated is set; data is null because
        // the photo is at the output uri.
        shadowOf(screen.get()).callOnActivityResult(shot.requestCode, Activity.RESULT_OK, null);
        return output;
    }

    @Test
    public void listsViewsAndUploadsTakenPhotos() throws Exception {
        PatientInfoActivity info = Harness.patientInfo("1001");
        shadowOf(info).clickMenuItem(R.id.action_documents);
        // waitForStart returns the intent that patient info started, so the list screen gets its
        // extras.
        ActivityController<DocumentActivity> screen = Robolectric.buildActivity(DocumentActivity.class, Harness.waitForStart(info)).setup();
        DocumentActivity docs = screen.get();

        RecyclerView list = (RecyclerView) docs.findViewById(R.id.documentList);
        Harness.waitFor(() -> list.getChildCount() > 0);
        assertEquals("admission_consent.jpg", ((TextView) list.getChildAt(0).findViewById(R.id.documentName)).getText().toString());
        list.getChildAt(0).findViewById(R.id.image).performClick();
        // Tapping a row's image opens a dialog whose preview must hold a decoded bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.ivPreview)).getDrawable()).getBitmap());

        docs.findViewById(R.id.fab).performClick();
        ActivityController<UploadDocumentActivity> uploading = Robolectric.buildActivity(UploadDocumentActivity.class, Harness.waitForStart(docs)).setup();
        UploadDocumentActivity upload = uploading.get();
        // The camera app: one that takes the capture intent and writes its photo where it is told.
        ComponentName camera = new ComponentName("camera", "camera.Capture");
        // The component and a filter with CATEGORY_DEFAULT together let an implicit
        // ACTION_IMAGE_CAPTURE intent resolve to this camera.
        shadowOf(upload.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(upload.getPackageManager()).addIntentFilterForActivity(camera, capture);

        takePhoto(uploading, false);
        // The screen is recreated while the camera is open; the capture's media store row still goes once the photo is in the list.
        Uri second = takePhoto(uploading, true);
        upload = uploading.get();
        // A count of zero shows the second capture's media store row was deleted; imageUri must
        // also be cleared.
        assertEquals(0, upload.getContentResolver().query(second, null, null, null, null).getCount());
        assertNull(Harness.prefs().getString("imageUri"));

        GridView grid = (GridView) upload.findViewById(R.id.gvPhotoList);
        Harness.waitFor(() -> grid.getChildCount() == 2);
        ((CheckBox) grid.getChildAt(0).getTag(R.id.cbCheck)).performClick();
        ((CheckBox) grid.getChildAt(1).getTag(R.id.cbCheck)).performClick();
        upload.findViewById(R.id.uploadDocument).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Harness.waitFor(upload::isFinishing);
        // Pausing and resuming the list screen is followed by a wait for three documents, the
        // original plus both uploads.
        screen.pause().resume();
        Harness.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Uploaded names begin with androidImage, the photo's grid index, then _100_1001-.
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.documentName)).getText().toString().startsWith("androidImage0_100_1001-"));
        // Scrolling binds the third row so its name can be read.
        list.scrollToPosition(2);
        Harness.waitFor(() -> ((TextView) list.getChildAt(list.getChildCount() - 1).findViewById(R.id.documentName)).getText().toString().startsWith("androidImage1_100_1001-"));

        // Saved state names the patient under the key it is restored from.
        Bundle saved = new Bundle();
        // The saved bundle is given to a fresh activity built with no intent.
        screen.saveInstanceState(saved);
        DocumentActivity again = Robolectric.buildActivity(DocumentActivity.class).setup(saved).get();
        assertEquals("Marsh, Ellen B", ((TextView) again.findViewById(R.id.patientName)).getText().toString());
        // Its list is loaded before the test ends, so no row of it is bound in the next test.
        Harness.waitFor(() -> ((RecyclerView) again.findViewById(R.id.documentList)).getChildCount() > 0);

        // A photo whose name has a space is uploaded under that name.
        String token = Harness.prefs().getString("postToken");
        // Parameter order: name, agency, nurse, patient id, "android", "0".
        String[] params = {"care plan", Harness.AGENCY, Harness.NURSE, "1001", "android", "0"};
        // A successful upload returns a string of digits only.
        assertTrue(DocumentService.uploadDocument(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), params, token, docs).matches("\\d+"));
        // The listing shows the name with .jpg added, space kept.
        assertTrue(Arrays.asList(DocumentService.getImageList(Harness.AGENCY, "1001", Harness.prefs().getString("userToken"), docs)).contains("care plan.jpg"));
    }
}
