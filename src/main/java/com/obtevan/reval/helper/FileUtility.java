/*
 * Resolves a Uri to a filesystem path in three tries: the path of a file Uri, the readable _data
 * column of a content Uri, and finally a byte copy into the cache. Any exception along the way
 * gives null.
 */
package com.obtevan.reval.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked or cropped Uri into a readable file path.
 */
public class FileUtility {

    /**
     * The file behind a file:// Uri, the _data path of a content:// Uri, or else a copy of the
     * content in the cache folder "picked", named so that its extension shows its type. Null on
     * failure.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null)
            return null;
        try {
            // A Uri with no scheme is taken as a plain path.
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null)
                return uri.getPath();
            if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
                return null;
            ContentResolver resolver = context.getContentResolver();
            String name = null;
            try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int data = cursor.getColumnIndex("_data");
                    // Used only when the file there can be read; otherwise the copy below is made.
                    if (data >= 0 && cursor.getString(data) != null && new File(cursor.getString(data)).canRead())
                        return cursor.getString(data);
                    int display = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (display >= 0)
                        name = cursor.getString(display);
                }
            }
            // A name without an extension gets one from the MIME type, e.g. image/jpeg gives jpg.
            // A type unknown to MimeTypeMap uses its subtype, and no type at all gives no
            // extension.
            if (name == null || !name.contains(".")) {
                String type = resolver.getType(uri);
                String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
                if (extension == null && type != null)
                    extension = type.substring(type.indexOf('/') + 1);
                name = "picked_" + System.currentTimeMillis() + (extension != null ? "." + extension : "");
            }
            // a folder of its own, so the copy never overwrites a source that lies in the cache
            File dir = new File(context.getCacheDir(), "picked");
            dir.mkdirs();
            // getName drops any path parts in the display name, so the copy stays in the folder. A
            // second pick with the same name overwrites the first copy.
            File copy = new File(dir, new File(name).getName());
            try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
                if (in == null)
                    return null;
                byte[] buffer = new byte[8192];
                int read;
                // read returns -1 at the end of the stream, which ends the loop.
                while ((read = in.read(buffer)) > 0)
                    out.write(buffer, 0, read);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
