// Stand-in for Dhaval2404's ImagePicker screen: starts the system gallery (ACTION_GET_CONTENT) or
// camera, or a chooser of both, copies the picked image into the save folder (turned upright,
// scaled and re-encoded when it exceeds the size limits) and returns its path to the caller.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ImagePickerActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        String[] mimeTypes = getIntent().getStringArrayExtra(ImagePicker.EXTRA_MIME_TYPES);
        if (mimeTypes != null) gallery.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        // No EXTRA_OUTPUT is given, unlike the library, which hands the camera a file to write.
        // Here a camera returns only the small bitmap in the data extra that onActivityResult
        // reads.
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        int source = getIntent().getIntExtra(ImagePicker.EXTRA_SOURCE, ImagePicker.SOURCE_BOTH);
        // The library asks for camera or gallery in its own dialog and can crop the image. This
        // stub uses the system chooser, with the camera as an extra choice, and never crops.
        Intent pick = source == ImagePicker.SOURCE_CAMERA ? camera
                : source == ImagePicker.SOURCE_GALLERY ? gallery
                : Intent.createChooser(gallery, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        try {
            startActivityForResult(pick, PICK);
        } catch (ActivityNotFoundException e) {
            finishWith(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK) return;
        if (resultCode != RESULT_OK || data == null) {
            finishWith(null);
            return;
        }
        final Uri uri = data.getData();
        final Bitmap thumbnail = uri == null && data.getExtras() != null
                ? (Bitmap) data.getExtras().get("data") : null;
        new Thread(() -> {
            final String path = save(uri, thumbnail);
            runOnUiThread(() -> finishWith(path));
        }).start();
    }

    private void finishWith(String path) {
        if (path != null) setResult(RESULT_OK, new Intent().putExtra(ImagePicker.EXTRA_FILE_PATH, path));
        else setResult(RESULT_CANCELED);
        finish();
    }

    private String save(Uri uri, Bitmap thumbnail) {
        try {
            String dirPath = getIntent().getStringExtra(ImagePicker.EXTRA_SAVE_DIR);
            File dir = dirPath != null ? new File(dirPath) : getCacheDir();
            dir.mkdirs();
            String name = UUID.randomUUID().toString();
            File copy;
            if (uri != null) {
                boolean png = "image/png".equals(getContentResolver().getType(uri));
                copy = new File(dir, name + (png ? ".png" : ".jpg"));
                try (InputStream in = getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                }
            } else if (thumbnail != null) {
                copy = new File(dir, name + ".jpg");
                try (OutputStream out = new FileOutputStream(copy)) {
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
            } else {
                return null;
            }
            return shrink(copy, new File(dir, name + ".jpg")).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Re-encodes the copy as JPEG into target when it is too large in pixels or bytes. */
    private File shrink(File copy, File target) throws Exception {
        int maxWidth = getIntent().getIntExtra(ImagePicker.EXTRA_MAX_WIDTH, 0);
        int maxHeight = getIntent().getIntExtra(ImagePicker.EXTRA_MAX_HEIGHT, 0);
        long maxBytes = getIntent().getIntExtra(ImagePicker.EXTRA_MAX_SIZE_KB, 0) * 1024L;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(copy.getPath(), options);
        int width = options.outWidth;
        int height = options.outHeight;
        float scale = 1;
        if (maxWidth > 0 && maxHeight > 0) scale = Math.min(1, Math.min((float) maxWidth / width, (float) maxHeight / height));
        if (width <= 0 || (scale == 1 && (maxBytes == 0 || copy.length() <= maxBytes))) return copy;

        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (width / (options.inSampleSize * 2) >= width * scale) options.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(copy.getPath(), options);
        Matrix matrix = new Matrix();
        float sampled = width * scale / bitmap.getWidth();
        matrix.postScale(sampled, sampled);
        switch (new ExifInterface(copy.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90: matrix.postRotate(90); break;
            case ExifInterface.ORIENTATION_ROTATE_180: matrix.postRotate(180); break;
            case ExifInterface.ORIENTATION_ROTATE_270: matrix.postRotate(270); break;
        }
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int quality = 90; ; quality -= 10) {
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            if (maxBytes == 0 || bytes.size() <= maxBytes || quality <= 10) break;
        }
        try (OutputStream out = new FileOutputStream(target)) {
            bytes.writeTo(out);
        }
        if (!copy.equals(target)) copy.delete();
        return target;
    }
}
