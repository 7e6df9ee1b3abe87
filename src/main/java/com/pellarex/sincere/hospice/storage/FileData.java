package com.pellarex.sincere.hospice.storage;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.graphics.Bmp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileData {

    /**
     * Writes the bitmap as PNG into the named private folder, replacing any file with the same
     * name. It returns the folder's path, not the file's, even when writing failed.
     */
    public static String storeImage(Bitmap bitmap, String fileName, String FolderName, Context context) {
        ContextWrapper cw = new ContextWrapper(context);

        // private app directory for the given folder
        File directory = cw.getDir(FolderName, Context.MODE_PRIVATE);

        File path = new File(directory, fileName);

        FileOutputStream fos = null;
        try {
            // PNG is lossless, so the quality value 100 has no effect.
            fos = new FileOutputStream(path);

            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return directory.getAbsolutePath();
    }

    /**
     * Reads back a file written by storeImage, so folder and file names must match those used
     * there.
     */
    public static Bitmap getImage(String fileName, String folderName, Context context){
        ContextWrapper cw = new ContextWrapper(context);

        Bitmap bitmap;

        // private app directory for the given folder
        File directory = cw.getDir(folderName, Context.MODE_PRIVATE);

        try {
            File f = new File(directory, fileName);
            FileInputStream in = new FileInputStream(f);
            Bitmap b = BitmapFactory.decodeStream(in);
            in.close();
            // Signatures are shown and uploaded whole; other images get the square cut.
            bitmap = folderName.equals("signature") ? b : Bmp.cutImage(b);
        } catch (IOException e) {
            e.printStackTrace();

            // A missing signature yields null so callers can tell that none exists; other folders
            // fall back to the patient placeholder.
            if(folderName.equals("signature")) {
                bitmap = null;
            }else{
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_patient);
            }
        }
        return bitmap;
    }
}
