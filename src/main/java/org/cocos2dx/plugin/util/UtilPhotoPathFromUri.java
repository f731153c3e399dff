/*
 * Turns a picked Uri into a file path. A file Uri gives its own path. A content Uri is looked up
 * in the media store's data column, using the image or the video table. Any other scheme, a query
 * that returns no row, and a failed query all give null.
 */
package org.cocos2dx.plugin.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a picked Uri, or null when there is none.
 */
public class UtilPhotoPathFromUri {
    public static String getRealPathFromUri(Context context, Uri uri, boolean image) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        // When image is true the images table's data column is read, otherwise the video table's.
        String column = image ? MediaStore.Images.Media.DATA : MediaStore.Video.Media.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] {column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (Exception e) {
            // A failed query or a missing column gives null instead of throwing; the finally block
            // still closes the cursor.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
