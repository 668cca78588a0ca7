/*
 * Static helpers for images: JPEG to Base64, new camera files, drawables to bitmaps, and an image
 * check by file extension.
 */
package com.obtevan.reval.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Image encoding, conversion and camera-file helpers.
 */
public class ImageFunctions {

    /**
     * The bitmap as JPEG, Base64 without line breaks.
     */
    public static String getBase64ForImage(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 90 out of 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * A new empty JPEG file for a camera capture, in the app's external pictures folder, or its
     * cache when there is no external storage.
     */
    public static File createImageFile(Context context) throws IOException {
        // Locale.ENGLISH keeps the date digits ASCII in any device language.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + "_";
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || !(dir.isDirectory() || dir.mkdirs()))
            dir = context.getCacheDir();
        // createTempFile adds random digits between the prefix and ".jpg", so two calls in the
        // same second still get distinct files.
        return File.createTempFile(name, ".jpg", dir);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Returns the drawable's own bitmap object, not a copy.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
            return ((BitmapDrawable) drawable).getBitmap();
        // Drawables with no intrinsic size, such as a ColorDrawable, report -1 and get a 1 x 1
        // bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Changes the bounds of the passed drawable itself.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Whether the path names an image, by the mime type of its extension.
     */
    public static boolean isImageFile(String path) {
        if (path == null)
            return false;
        // Lower-casing lets "PHOTO.JPG" match. Only the name is checked; the file is not opened.
        String type = URLConnection.guessContentTypeFromName(path.toLowerCase(Locale.ENGLISH));
        return type != null && type.startsWith("image");
    }
}
