/*
 * Turns a content or file URI into a filesystem path string, or returns null when none can be
 * found. Document URIs from the external storage, downloads and media providers are first
 * rewritten. A primary-volume path is built directly, a downloads id becomes a public downloads
 * URI, and a media id becomes a MediaStore query by _id. Any content URI left is then queried for
 * its data column, and a file URI yields its own path.
 */
package com.syrebex.cam.document.scanner.apps.free.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.net.URISyntaxException;

public class PathUtil {

    public static String getPath(Context myContext, Uri fileUri) throws URISyntaxException {

        Uri resultIntentUri = fileUri;
        String selection = null;
        String[] selectionArgs = null;

        // DocumentsContract exists only from API 19, so older platforms skip straight to the
        // scheme checks.
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(myContext.getApplicationContext(), resultIntentUri)) {
            if (isExternalStorageDocument(resultIntentUri)) {
                final String docId = DocumentsContract.getDocumentId(resultIntentUri);
                final String[] split = docId.split(":");

                // The document id has the form "volume:relative/path". On the primary volume the part
                // after the colon is appended to the external storage directory; another volume is
                // queried like any content URI.
                if ("primary".equalsIgnoreCase(split[0])) {
                    // For example, "primary:DCIM/a.jpg" gives the external storage directory
                    // followed by "/DCIM/a.jpg".
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(resultIntentUri)) {
                final String id = DocumentsContract.getDocumentId(resultIntentUri);
                // An id that isn't a row number, as newer platforms give, resolves to nothing.
                try {
                    resultIntentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (isMediaDocument(resultIntentUri)) {
                final String docId = DocumentsContract.getDocumentId(resultIntentUri);
                final String[] split = docId.split(":");
                // For example, "image:42" selects the external Images table, filtered below by _id
                // 42.
                final String type = split[0];

                if ("image".equals(type)) {
                    resultIntentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    resultIntentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    resultIntentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                // This selection is set even when the type matched none of the three, in which
                // case the document URI itself is queried with it.
                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            }
        }
        if ("content".equalsIgnoreCase(resultIntentUri.getScheme())) {

            // DATA is the media column that holds the file path, and the same column name serves
            // video and audio rows.
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = null;
            try {
                // Any exception in this block, including a data column missing from the result, is
                // swallowed, and the method then returns null.
                cursor = myContext.getContentResolver()
                        .query(resultIntentUri, projection, selection, selectionArgs, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Only the first row is read; an empty result falls through to null.
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {

            } finally {
                // Runs on every path, including the return inside the try, so the cursor is always
                // closed.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(resultIntentUri.getScheme())) {
            return resultIntentUri.getPath();
        }
        return null;
    }

    /**
     * Each of these three checks compares the URI authority exactly, and a null authority gives
     * false.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
