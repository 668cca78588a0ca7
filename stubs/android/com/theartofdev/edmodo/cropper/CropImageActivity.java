package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for Android-Image-Cropper's com.theartofdev.edmodo.cropper.CropImageActivity: shows
 * the picked picture with "Crop" and "Cancel". Crop cuts the largest centred part of the picture
 * with the asked aspect ratio, writes it as a JPEG to the cache folder and returns its file Uri
 * (RESULT_OK); a picture that can't be read returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with
 * the error. Cancel (or back) returns RESULT_CANCELED. The user can't move the crop window.
 */
public class CropImageActivity extends Activity {
    private Bitmap picture;
    private Exception error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        try (InputStream in = getContentResolver().openInputStream(source)) {
            // The picture is decoded at full size, where the library samples large pictures down
            // to fit the screen.
            picture = BitmapFactory.decodeStream(in);
            if (picture == null) error = new IOException("Failed to load sampled bitmap: " + source);
        } catch (Exception e) {
            error = e;
        }
        ImageView image = new ImageView(this);
        image.setImageBitmap(picture);
        Button crop = new Button(this), cancel = new Button(this);
        crop.setText("Crop");
        cancel.setText("Cancel");
        crop.setOnClickListener(v -> crop());
        cancel.setOnClickListener(v -> finish());
        LinearLayout buttons = new LinearLayout(this), root = new LinearLayout(this);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(crop, new LinearLayout.LayoutParams(0, -2, 1));
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(image, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(buttons, -1, -2);
        setContentView(root);
    }

    private void crop() {
        Intent result = new Intent();
        try {
            if (error != null) throw error;
            int x = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_X, 0), y = getIntent().getIntExtra(CropImage.EXTRA_ASPECT_Y, 0);
            int w = picture.getWidth(), h = picture.getHeight();
            if (x > 0 && y > 0) {
                if ((long) w * y > (long) h * x) w = Math.max(1, (int) ((long) h * x / y));
                else h = Math.max(1, (int) ((long) w * y / x));
            }
            Bitmap cropped = Bitmap.createBitmap(picture, (picture.getWidth() - w) / 2, (picture.getHeight() - h) / 2, w, h);
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            setResult(RESULT_OK, result.putExtra(CropImage.EXTRA_URI, Uri.fromFile(file)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result.putExtra(CropImage.EXTRA_ERROR, e));
        }
        finish();
    }
}
