/*
 * Lets a user gather photos, taken with the camera or picked from the gallery, into a grid, tick
 * which ones to send, and upload the ticked ones for a patient. onCreate binds the views, restores
 * or reads the patient and visit ids, and wires the two buttons. onActivityResult turns each
 * returned image into a Document and appends it to the shared document list, which the CustomGrid
 * adapter draws. uploadDocument checks the network and that something is ticked, then asks for
 * confirmation. It then runs the uploadDocument task, which sends ticked items in list order under
 * the id returned for the first and closes the screen on success.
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
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.connectivity.webservice.DocumentService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.graphics.Bmp;
import com.pellarex.sincere.hospice.object.Document;
import com.pellarex.sincere.hospice.security.SecurePreferences;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Acts as the click listener for both buttons; onClick dispatches on the view id.
 */
public class UploadDocumentActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Name of the SecurePreferences store; it holds the agency and user ids, the upload token
     * under "postToken", and the pending camera Uri between takePhoto and onActivityResult.
     */
    private static final String USERPREFERENCES = "userPreferences";
    /**
     * These are keys, not values: each names an entry read from prefs for the image name and the
     * upload request.
     */
    private static final String agencyID = "agencyID";
    private static final String userID = "userID";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int PICTURE_RESULT = 1;
    private static final int SELECT_PHOTO = 2;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvPreview)
    TextView previewText;
    @BindView(R.id.ivPreview)
    ImageView preview;
    @BindView(R.id.gvPhotoList)
    GridView docGrid;
    @BindView(R.id.takePhoto)
    Button takePhoto;
    @BindView(R.id.uploadDocument)
    Button uploadDocument;
    private Context context;
    /**
     * Shared by the grid adapter, the result handler and the upload task; grid positions are
     * indexes into this list.
     */
    private ArrayList<Document> document;
    /**
     * Patient and visit context from the launching intent, kept across recreation by
     * onSaveInstanceState.
     */
    private String intakeId, episodeId, patientId, visitDate, visitPlanId;
    /**
     * Set when a camera capture starts; the result handler reads the copy stored in prefs instead,
     * since onSaveInstanceState does not save this field.
     */
    private Uri imageUri;
    private SecurePreferences prefs;
    /**
     * Null until the list has an item; built by init when restored items exist, or by
     * onActivityResult on the first add.
     */
    private CustomGrid adapter;
    /**
     * Created in onPreExecute and dismissed in onPostExecute or onDestroy.
     */
    private ProgressDialog pd;  // Progress Dialog

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_document);
        context = this;

        // Helps in setting up the views
        setupViews();

        // Initialize the variables of the activity
        init(savedInstanceState);

        // Helps in setting up the listeners of the views
        setupListeners();
    }

    private void setupViews() {
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle("Upload Document");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init(Bundle savedInstanceState) {
        // The same instance backs every prefs read and write in this activity and its inner task.
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);
        document = new ArrayList<>();

        // IF StateBundle for this activity is not null, populate document with those
        if (savedInstanceState != null) {
            // Replaces the empty list with the one saved by onSaveInstanceState under the same
            // key.
            document = savedInstanceState.getParcelableArrayList("document");

            patientId = savedInstanceState.getString("patientId");
            intakeId = savedInstanceState.getString("intakeId");
            episodeId = savedInstanceState.getString("episodeId");
            visitDate = savedInstanceState.getString("visitDate");
            visitPlanId = savedInstanceState.getString("visitPlanId");
        }

        // With an empty list no adapter is attached here; the first photo added in
        // onActivityResult attaches it.
        if (document.size() > 0) {
            adapter = new CustomGrid(context);
            docGrid.setAdapter(adapter);
        }

        // Get information from previous intent
        if (getIntent().getStringExtra("patientId") != null) {
            intakeId = getIntent().getStringExtra("intakeId");
            episodeId = getIntent().getStringExtra("episodeId");
            patientId = getIntent().getStringExtra("patientId");
            visitDate = getIntent().getStringExtra("visitDate");
            visitPlanId = getIntent().getStringExtra("visitPlanId");
        }
    }

    private void setupListeners() {
        takePhoto.setOnClickListener(this);
        uploadDocument.setOnClickListener(this);
    }

    @Override protected void onDestroy() {
        // An upload's dialog goes with the screen, as on rotation, so that its later dismiss has
        // no window to remove.
        if (pd != null)
            pd.dismiss();
        super.onDestroy();
    }

    @Override protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the photos themselves, so grid items survive a rotation or process restore.
        savedInstanceState.putParcelableArrayList("document", document);

        savedInstanceState.putString("intakeId", intakeId);
        savedInstanceState.putString("episodeId", episodeId);
        savedInstanceState.putString("patientId", patientId);
        savedInstanceState.putString("visitDate", visitDate);
        savedInstanceState.putString("visitPlanId", visitPlanId);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // PICTURE_RESULT
            case PICTURE_RESULT:
                if (resultCode == RESULT_OK) {
                    try {
                        // The Uri comes from prefs, not the imageUri field, because the activity
                        // may have been recreated while the camera app was in front.
                        String imageurl = Bmp.getPath(Uri.parse(prefs.getString("imageUri")), context);
                        Bitmap bmp = Bmp.decodeSampledBitmapFromFile(imageurl, 200, 200);
                        // Redraws the decoded bitmap through the matrix that Bmp.rotateMatrix
                        // derives from the same file, with filtering on.
                        Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), Bmp.rotateMatrix(imageurl), true);

                        // Build a unique name for the image
                        String uuid = UUID.randomUUID().toString();
                        // Example: with two items already listed, agency A1 and patient P9, this
                        // gives androidImage2_A1_P9-<uuid>; the random suffix keeps names apart
                        // even when indexes repeat.
                        String imageName = "androidImage" + document.size() + "_" + prefs.getString(agencyID) + "_" + patientId + "-" + uuid;
                        // size() is read before add, so the number passed is the new item's index.
                        document.add(new Document(rotatedBitmap, document.size(), false, imageName));

                        // Refresh the grid
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        else {
                            adapter = new CustomGrid(context);
                            docGrid.setAdapter(adapter);
                        }

                        // Delete the image from the Gallery, coz the Intent INSERTS Into the Data Storage
                        getContentResolver().delete(Uri.parse(prefs.getString("imageUri")), null, null);
                        // The key is cleared only after the delete; if any step above throws, both
                        // are skipped and the catch just prints the trace.
                        prefs.removeValue("imageUri");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A cancelled capture leaves its inserted entry empty, so it is removed too.
                    getContentResolver().delete(Uri.parse(prefs.getString("imageUri")), null, null);
                    prefs.removeValue("imageUri");
                }
                break;

            // SELECT_PHOTO
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        // The picked image is left in place; only the camera branch deletes its
                        // source, since that row was inserted by takePhoto.
                        Uri selectedImageUri = data.getData();
                        // Gallery Uris are resolved through Bmp.getSelectedPath, not the getPath
                        // used for camera captures.
                        String imageurl = Bmp.getSelectedPath(selectedImageUri, this);
                        Bitmap bmp = Bmp.decodeSampledBitmapFromFile(imageurl, 200, 200);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), Bmp.rotateMatrix(imageurl), true);

                        // Build a unique name for the image
                        String uuid = UUID.randomUUID().toString();
                        String imageName = "androidImage" + document.size() + "_" + prefs.getString(agencyID) + "_" + patientId + "-" + uuid;
                        document.add(new Document(rotatedBitmap, document.size(), false, imageName));

                        // Refresh the grid
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                        else {
                            adapter = new CustomGrid(context);
                            docGrid.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Every item is reported as handled; only home does anything.
        return true;
    }

    @Override public void onBackPressed() {
        this.finish();
        super.onBackPressed();
    }

    // Helps in taking and saving photo
    public void takePhoto() {
        // The choices live in an adapter, so the position passed to the listener below picks the
        // branch: 0 for the camera, 1 for the gallery.
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Change patient photo");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Take photo");
        arrayAdapter.add("Select from gallery");

        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int position) {
                switch (position) {
                    case 0: // Take photo
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, "New Picture");
                        values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");

                        // The camera writes into this newly inserted MediaStore row via
                        // EXTRA_OUTPUT; its string goes into prefs so onActivityResult can find it
                        // after recreation.
                        imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        assert imageUri != null;
                        prefs.put("imageUri", imageUri.toString());

                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        // Without a camera app nothing is launched, and the empty MediaStore row
                        // created above is removed.
                        if (intent.resolveActivity(getPackageManager()) != null)
                            startActivityForResult(intent, PICTURE_RESULT);
                        else
                            getContentResolver().delete(imageUri, null, null);
                        break;

                    case 1: // Select from gallery
                        // ACTION_PICK returns a content Uri in data.getData(), which the
                        // SELECT_PHOTO branch reads.
                        Intent selectPhoto = new Intent(Intent.ACTION_PICK);
                        selectPhoto.setType("image/*");
                        startActivityForResult(selectPhoto, SELECT_PHOTO);
                        break;
                }
            }
        });
        builderSingle.show();
    }

    // Helps in uploading the document
    public void uploadDocument() {
        // Stays true until a ticked Document is found; one is enough to allow the upload.
        Boolean emptyItems = true;
        for (Document doc : document) {
            if (doc.isInQueue()) {
                emptyItems = false;
                break;
            }
        }

        Msg msg;
        // The network is checked before the ticks, so an offline user sees the connection message
        // even with nothing ticked.
        if (!Check.isNetworkAvailable(context)) {
            msg = new Msg();
            msg.SnackbarMessage("Please check your internet connection and try again.", preview);
            return;
        }

        if (!emptyItems) {
            new MaterialDialog.Builder(context)
                    .title("Upload document")
                    .content("Make sure that you have selected the correct document before continuing.")
                    .positiveColorRes(R.color.accent_color)
                    .positiveText("Upload")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Runs off the UI thread, reading document, patientId and prefs from
                            // the activity when it runs.
                            new uploadDocument().execute();
                        }
                    })
                    .negativeText("Cancel")
                    .negativeColorRes(R.color.accent_color)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            msg = new Msg();
            msg.SnackbarMessage("You have not selected any document.", preview);
        }
    }

    /**
     * Dispatches on the ids of the two bound buttons; any other view is ignored.
     */
    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.takePhoto:
                takePhoto();
                break;

            case R.id.uploadDocument:
                uploadDocument();
                break;

            default:
                break;
        }
    }

    /**
     * Adapter over the activity's document list; it holds no copy, so notifyDataSetChanged after
     * an add is enough to show the new item.
     */
    private class CustomGrid extends BaseAdapter {
        private LayoutInflater inflater;

        CustomGrid(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override public int getCount() {
            return document.size();
        }

        @Override public Object getItem(int position) {
            return document.get(position);
        }

        /**
         * Ids come from Document.getId rather than from the position.
         */
        @Override public long getItemId(int position) {
            return document.get(position).getId();
        }

        @Override public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // New views cache their image and checkbox in tags keyed by the child ids, so recycled
            // views skip findViewById.
            if (v == null) {
                v = inflater.inflate(R.layout.grid_preview, parent, false);
                v.setTag(R.id.grid_image, v.findViewById(R.id.grid_image));
                v.setTag(R.id.cbCheck, v.findViewById(R.id.cbCheck));
            }

            ImageView picture = (ImageView) v.getTag(R.id.grid_image);
            CheckBox cb = (CheckBox) v.getTag(R.id.cbCheck);

            picture.setImageBitmap(Bmp.resizePhoto(document.get(position).getImg()));
            // Both children take the position as their view id, and the checkbox shows the item's
            // queue state before the Document is given these views.
            picture.setId(position);
            cb.setId(position);
            cb.setChecked(document.get(position).isInQueue());

            // Custom methods of the Document class
            document.get(position).setCb(cb);
            // Rebinding on every call points the Document at whichever recycled views now show it.
            document.get(position).setIv(picture);
            document.get(position).setCBListener();
            document.get(position).setImgListener(preview, previewText, context);

            return v;
        }
    }

    /**
     * Shows a progress dialog that can't be cancelled, uploads the ticked items in the background,
     * and reports on the UI thread.
     */
    private class uploadDocument extends AsyncTask<String, Integer, String> {
        @Override protected void onPreExecute() {
            pd = new ProgressDialog(context);
            pd.setMessage("Uploading photos...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override protected String doInBackground(String... params) {
            String response = null;
            // Only slots 0 to 5 are filled; slot 5 starts as "0" to mark that no document id
            // exists yet.
            String[] items = new String[10];
            items[0] = ""; // document
            items[1] = prefs.getString(agencyID); // agencyID
            items[2] = prefs.getString(userID); // userId
            items[3] = patientId; // patientId
            items[4] = "android"; // devicetype
            items[5] = "0"; // patientDocumentId
            for (Document doc : document) {
                // While no id has been obtained, each ticked photo goes through this branch. A
                // "-1" or "-2" ends the run below.
                if (doc.isInQueue() && items[5].equalsIgnoreCase("0")) {
                    try {
                        items[0] = doc.getName();
                        // The token is read from prefs on each call.
                        response = DocumentService.uploadDocument(doc.getImg(), items, prefs.getString("postToken"), context);

                        assert response != null;
                        switch (response) {
                            case "-1":
                                Log.w("Document response", "Upload error");
                                break;

                            case "-2":
                                Log.w("Document response", "Document already exists");
                                break;

                            default:
                                Log.w("Document response", "No error");
                                // Get the document_id created, when first document item is uploaded to webservice
                                items[5] = response.replaceAll("\"", "");
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.v("Document response", e.toString());
                    }
                } else if (doc.isInQueue()) {
                    // Each later photo goes under its own name into the first one's folder.
                    items[0] = doc.getName();
                    response = DocumentService.uploadDocument(doc.getImg(), items, prefs.getString("postToken"), context);
                }
                // A failed upload ends the run, so its failure reaches onPostExecute.
                if (doc.isInQueue() && (response == null || response.replaceAll("\"", "").matches("-[12]"))) {
                    break;
                }
            }

            // The result reflects the last ticked photo sent, or the first that failed. It is null
            // if nothing was ticked.
            if (response != null)
                response = response.replaceAll("\"", "");

            return response;
        }

        @Override protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before either outcome is shown.
            pd.dismiss();

            // Null covers both the case where nothing was ticked and an upload that returned
            // nothing.
            if (result == null || result.equalsIgnoreCase("-1") || result.equalsIgnoreCase("-2")) {
                // Detaching first makes the grid redraw from document with a new adapter.
                docGrid.setAdapter(null);
                adapter = new CustomGrid(context);
                docGrid.setAdapter(adapter);

                Msg msg = new Msg();
                msg.SnackbarMessage("Document upload failed. Please try again.", preview);
                return;
            }
            Msg msg = new Msg();
            msg.SnackbarMessage("Document upload success.", preview);
            // A static field on DocumentActivity records the success before this screen closes.
            DocumentActivity.uploaded = true;
            finish();
        }
    }
}
