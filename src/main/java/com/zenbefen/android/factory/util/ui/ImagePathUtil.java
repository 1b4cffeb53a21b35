/*
 * Returns a file path for a picked picture or video Uri. A "file" Uri gives its own path. A
 * document Uri is turned into a query on the external video or images table by media id. Any other
 * Uri is queried as it stands. The last media id found is kept in a static field for
 * getSelectionId.
 */
package com.zenbefen.android.factory.util.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * The file behind a picked picture or video. For a media document its media id is kept, for
 * getSelectionId.
 */
public class ImagePathUtil {
    /**
     * Shared by every call and replaced by each getPath, so getSelectionId only reflects the most
     * recent call.
     */
    private static String selectionId;

    public static String getPath(Context context, Uri uri) {
        // Cleared first so that a file Uri, or a Uri that is not a document, never leaves an older
        // call's id behind.
        selectionId = null;
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Uri table = uri;
        String selection = null;
        String[] args = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // A document id such as "video:42" splits into "video" and "42": the last part becomes
            // the id, and the first part picks the video table, with any other prefix using
            // images.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            selectionId = split[split.length - 1];
            table = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.MediaColumns._ID + "=?";
            args = new String[]{selectionId};
        }
        // Only the DATA column is asked for, so column 0 below is the file path; for a Uri that is
        // not a document there is no selection, and the Uri itself is queried.
        Cursor cursor = context.getContentResolver().query(table, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Returns null when no row matches; the finally block closes the cursor on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static String getSelectionId() {
        return selectionId;
    }
}
