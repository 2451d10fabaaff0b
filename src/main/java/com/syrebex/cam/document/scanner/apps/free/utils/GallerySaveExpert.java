package com.syrebex.cam.document.scanner.apps.free.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GallerySaveExpert {

    /**
     * Writes the bitmap to a new file, named from the prefix and the time, in folderName under the
     * public Pictures directory. Returns its path, or null when it cannot be written.
     */
    public static String writePhotoFile(Bitmap bitmap, String prefix, String folderName, Bitmap.CompressFormat format,
                                        boolean addToGallery, Context context) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file;
        try {
            folder.mkdirs();
            file = File.createTempFile(prefix + "_" + time + "_", "." + format.name().toLowerCase(Locale.US), folder);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(format, 95, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Lets the gallery list the new photo.
        if (addToGallery) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        }
        return file.getAbsolutePath();
    }
}
