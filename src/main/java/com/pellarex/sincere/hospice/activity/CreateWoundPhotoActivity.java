/*
 * Lets a user gather wound photos for one patient visit from the camera or the gallery, shows them
 * in a grid with checkboxes, and uploads the checked ones one by one in the background. The
 * woundPhoto list is the state shared by the result handler that fills it, the grid adapter that
 * shows it, and the upload task that reads it. Visit identifiers come from the intent or from
 * saved state and are sent with every upload. Each upload's reply is passed on in the next
 * upload's fields, so photos go up in list order.
 */
package com.pellarex.sincere.hospice.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.connectivity.webservice.WoundImageService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.graphics.Bmp;
import com.pellarex.sincere.hospice.object.WoundPhoto;
import com.pellarex.sincere.hospice.security.SecurePreferences;

import java.util.ArrayList;

public class CreateWoundPhotoActivity extends AppCompatActivity {
    /**
     * Request codes that tell onActivityResult whether a result came from the camera or from the
     * gallery picker.
     */
    private static final int PICTURE_RESULT = 1, SELECT_PHOTO = 2;
    private static final String USERPREFERENCES = "userPreferences";
    /**
     * Visit identifiers, saved and restored with the instance state and sent as fields of every
     * upload.
     */
    private String patientId, episodeId, intakeId, visitDate, visitPlanId;
    /**
     * Each entry's id is its index at the time it was added, and its queue flag marks it for
     * upload.
     */
    private ArrayList<WoundPhoto> woundPhoto;
    private Context context;
    private GridView photoGrid;
    private TextView previewText;
    private ImageView preview;
    private SecurePreferences prefs;
    private Uri imageUri;
    /**
     * Keys used to look up values in prefs; they are not the values themselves.
     */
    private static final String agencyID = "agencyID", userID = "userID";
    private CustomGrid adapter;
    /**
     * Created in onPreExecute and dismissed in onPostExecute or onDestroy, whichever comes first.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assert getSupportActionBar()!= null;
        // Only a successful upload in onPostExecute sets this back to true.
        WoundImageActivity.uploaded = false;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_create_wound_photo);
        context = this;

        previewText = (TextView) findViewById(R.id.tvPreview);
        preview = (ImageView) findViewById(R.id.ivPreview);
        // Besides the login values, this store holds the pending camera URI between takePhoto and
        // onActivityResult.
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);
        woundPhoto = new ArrayList<>();
        // After recreation, the restored list replaces the empty one, so photos taken earlier
        // survive rotation.
        if(savedInstanceState != null) {
            woundPhoto = savedInstanceState.getParcelableArrayList("photo");
            patientId = savedInstanceState.getString("patientId");
            intakeId = savedInstanceState.getString("intakeId");
            episodeId = savedInstanceState.getString("episodeId");
            visitDate = savedInstanceState.getString("visitDate");
            visitPlanId = savedInstanceState.getString("visitPlanId");
        }
        photoGrid = (GridView) findViewById(R.id.gvPhotoList);
        // With no photos there is no adapter yet; onActivityResult creates one when the first
        // photo arrives.
        if(woundPhoto.size() > 0) {
            adapter = new CustomGrid(context);
            photoGrid.setAdapter(adapter);
        }

        // Intent values take precedence whenever a patientId extra is present.
        if(getIntent().getStringExtra("patientId") != null) {
            intakeId = getIntent().getStringExtra("intakeId");
            episodeId = getIntent().getStringExtra("episodeId");
            patientId = getIntent().getStringExtra("patientId");
            visitDate = getIntent().getStringExtra("visitDate");
            visitPlanId = getIntent().getStringExtra("visitPlanId");
        }
    }

    @Override
    protected void onDestroy() {
        // An upload's dialog goes with the screen, as on rotation, so that its later dismiss has
        // no window to remove.
        if (pd != null) {
            pd.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putParcelableArrayList("photo", woundPhoto);
        savedInstanceState.putString("intakeId", intakeId);
        savedInstanceState.putString("episodeId", episodeId);
        savedInstanceState.putString("patientId", patientId);
        savedInstanceState.putString("visitDate", visitDate);
        savedInstanceState.putString("visitPlanId", visitPlanId);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Both branches decode the image scaled down toward 200 by 200, rotate it with
     * Bmp.rotateMatrix, and append it to the list; any failure is printed and no photo is added.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case PICTURE_RESULT:
                if (resultCode == RESULT_OK) {
                    try {
                        // The URI is read back from prefs rather than from imageUri, because that
                        // field is not saved and is null if the activity was recreated while the
                        // camera was open.
                        String imageurl = Bmp.getPath(Uri.parse(prefs.getString("imageUri")), context);
                        Bitmap bmp = Bmp.decodeSampledBitmapFromFile(imageurl, 200, 200);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), Bmp.rotateMatrix(imageurl), true);
                        // The name uses the photo's future index, for example "wound2_A_P.png" for
                        // the third photo of patient P with agency value A.
                        String imageName = "wound" + woundPhoto.size() + "_" + prefs.getString(agencyID) + "_" + patientId + ".png";

                        // The id equals the index before the add, so ids 0, 1, 2 match grid
                        // positions and getItemId can return them.
                        woundPhoto.add(new WoundPhoto(rotatedBitmap, woundPhoto.size(), false, imageName));
                        // The first photo needs a new adapter; later ones only refresh the
                        // existing one.
                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter = new CustomGrid(context);
                            photoGrid.setAdapter(adapter);
                        }
                        // The MediaStore entry is deleted once decoded, since the photo is then
                        // held only as an in-memory bitmap.
                        getContentResolver().delete(Uri.parse(prefs.getString("imageUri")), null, null);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A cancelled capture leaves its inserted entry empty, so it is removed too.
                    getContentResolver().delete(Uri.parse(prefs.getString("imageUri")), null, null);
                }
                break;

            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        // When an Image is picked
                        Uri selectedImageUri = data.getData();
                        // Gallery images are only read, never deleted, because they are not
                        // entries this screen created.
                        String imageurl = Bmp.getSelectedPath(selectedImageUri, this);
                        Bitmap bmp = Bmp.decodeSampledBitmapFromFile(imageurl, 200, 200);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), Bmp.rotateMatrix(imageurl), true);
                        String imageName = "wound" + woundPhoto.size() + "_" + prefs.getString(agencyID) + "_" + patientId + ".png";

                        woundPhoto.add(new WoundPhoto(rotatedBitmap, woundPhoto.size(), false, imageName));

                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter = new CustomGrid(context);
                            photoGrid.setAdapter(adapter);
                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_wound_photo, menu);
        return true;
    }

    /**
     * Only Up has an action; every item still reports itself handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Offers a two-item choice: position 0 opens the camera and position 1 opens the gallery
     * picker.
     */
    public void takePhoto(View v) {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(CreateWoundPhotoActivity.this);
        builderSingle.setTitle("Change patient photo");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(CreateWoundPhotoActivity.this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Take photo");
        arrayAdapter.add("Select from gallery");
        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                switch (position) {
                    case 0:
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, "New Picture");
                        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                        // The camera writes into this new MediaStore entry; its URI goes to prefs
                        // so the result handler can find it after a recreation.
                        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        assert imageUri != null;
                        prefs.put("imageUri", imageUri.toString());
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                        // With no camera app to handle the intent, the empty entry is removed at
                        // once instead of being left behind.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(intent, PICTURE_RESULT);
                        } else {
                            getContentResolver().delete(imageUri, null, null);
                        }
                        break;
                    case 1:
                        Intent pick_photo = new Intent(Intent.ACTION_PICK);
                        pick_photo.setType("image/*");
                        startActivityForResult(pick_photo, SELECT_PHOTO);
                        break;
                }
            }
        });
        builderSingle.show();
    }

    /**
     * An upload needs both a network connection and at least one checked photo, and it starts only
     * after the user confirms.
     */
    public void uploadPhoto(View v) {
        // Stays true unless some photo is marked for upload.
        Boolean emptyItems = true;
        for (WoundPhoto photo : woundPhoto) {
            if (photo.isInQueue()) {
                emptyItems = false;
                break;
            }
        }

        if (Check.isNetworkAvailable(context)) {
            if (!emptyItems) {
                new MaterialDialog.Builder(context).title("Upload wound photo")
                        .content("Make sure that you have selected the correct photo before continuing.")
                        .positiveColorRes(R.color.accent_color).positiveText("Upload")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                new uploadWoundPhoto().execute();
                            }
                        }).negativeText("Cancel").negativeColorRes(R.color.accent_color).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).show();
            } else {
                Msg msg = new Msg();
                msg.SnackbarMessage("You have not selected any photo.", preview);
            }
        } else {
            Msg msg = new Msg();
            msg.SnackbarMessage("Please check your internet connection and try again.", preview);
        }
    }

    /**
     * Reads straight from woundPhoto, so notifyDataSetChanged after an add is all it needs to show
     * the new photo.
     */
    private class CustomGrid extends BaseAdapter {
        private LayoutInflater inflater;

        CustomGrid(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return woundPhoto.size();
        }

        @Override
        public Object getItem(int position) {
            return woundPhoto.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Matches the position, because ids were assigned from the list size on add.
            return woundPhoto.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled view keeps its image and checkbox as tags keyed by their own ids, so they
            // are looked up only once per view.
            if (v == null) {
                v = inflater.inflate(R.layout.grid_preview, parent, false);
                v.setTag(R.id.grid_image, v.findViewById(R.id.grid_image));
                v.setTag(R.id.cbCheck, v.findViewById(R.id.cbCheck));
            }

            ImageView picture = (ImageView) v.getTag(R.id.grid_image);
            CheckBox cb = (CheckBox) v.getTag(R.id.cbCheck);

            // The photo gets its current views and listeners on every bind, because a recycled
            // view may have shown a different photo before.
            picture.setImageBitmap(Bmp.resizePhoto(woundPhoto.get(position).getImg()));
            picture.setId(position);
            cb.setId(position);
            // The checkbox reflects the queue flag that uploadPhoto and doInBackground test.
            cb.setChecked(woundPhoto.get(position).isInQueue());
            woundPhoto.get(position).setCb(cb);
            woundPhoto.get(position).setIv(picture);
            woundPhoto.get(position).setCBListener();
            woundPhoto.get(position).setImgListener(preview, previewText, context);

            return v;
        }
    }

    /**
     * The execute parameters are unused; all input comes from the activity's fields and prefs.
     */
    private class uploadWoundPhoto extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setMessage("Uploading photos...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Upload fields: index 0 is set per photo to its name, and index 7 starts as "0" and
            // then carries the previous successful reply.
            String response = null, items[] = new String[]{"", prefs.getString(agencyID), patientId, episodeId,
                    prefs.getString(userID), "android", visitDate, "0", visitPlanId, intakeId};

            // Photos go in list order, so each reply feeds the next upload through items[7].
            for (WoundPhoto photo : woundPhoto) {
                if (photo.isInQueue()) {
                    items[0] = photo.getName();

                    // upload wound photo
                    response = WoundImageService.uploadWoundPhoto(photo.getImg(), items, prefs.getString("postToken"), context);

                    // A failed upload ends the run, so its failure reaches onPostExecute.
                    if (response == null) {
                        break;
                    }
                    // Non-word characters and underscores are stripped before comparing, so a
                    // reply such as "\"Error\"" becomes "Error" and stops the loop.
                    if(!response.replaceAll("[\\W]|_", "").equals("Error")) {
                        Log.w("Wound response", "Upload is not error");
                        // Only quotes are removed here, so a reply of "\"123\"" is sent as "123"
                        // with the next photo.
                        items[7] = response.replaceAll("\"", "");
                    } else {
                        break;
                    }
                }
            }

            // The last queued photo's response, or the first failed one, reaches onPostExecute. It
            // is null when nothing was queued or no reply came.
            if(response != null) {
                // The same stripping as the error test, so onPostExecute can compare against
                // "Error" directly; "\"12-3\"" becomes "123".
                response = response.replaceAll("[\\W]|_", "");
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // A null result, from no queued photo or no reply, counts as failure just like
            // "Error".
            if (result != null && !result.equals("Error")) {
                WoundImageActivity.uploaded = true;
                Msg msg = new Msg();
                msg.SnackbarMessage("Wound photo upload success.", preview);
                finish();
            } else {
                // The grid gets a fresh adapter, so every cell is rebound from the list and shows
                // its current checkbox state again.
                photoGrid.setAdapter(null);
                adapter = new CustomGrid(context);
                photoGrid.setAdapter(adapter);
                Msg msg = new Msg();
                msg.SnackbarMessage("Wound photo upload failed. Please try again.", preview);
            }
        }
    }
}
