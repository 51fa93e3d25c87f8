// Stand-in for Android-Image-Cropper's CropImageView: shows a bitmap fitted into the view, keeps a
// crop rectangle (the whole image, or the largest centred one of a fixed aspect ratio after
// setAspectRatio), rotates, flips and resets the image, and hands back the cropped bitmap. The
// rectangle is not dragged by touch.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.InputStream;

public class CropImageView extends AppCompatImageView {
    private static final int MAX_LOAD_SIZE = 2048;

    private Bitmap source;
    private Bitmap shown;
    private final Matrix transform = new Matrix();
    private int aspectX;
    private int aspectY;
    /** In pixels of the shown (rotated and flipped) image. */
    private final RectF cropRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Paint shade = new Paint();
    private final Paint border = new Paint();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        shade.setColor(0x99000000);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        source = bitmap;
        transform.reset();
        update();
    }

    /** Decodes a content or file Uri off the main thread, then shows it. */
    public void setImageUriAsync(final Uri uri) {
        final Context context = getContext().getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // A failed decode gives null, which clears the image and reports nothing, unlike the
            // library, which passes the error to its OnSetImageUriCompleteListener.
            final Bitmap bitmap = decode(context, uri);
            main.post(() -> setImageBitmap(bitmap));
        }).start();
    }

    public void rotateImage(int degrees) {
        transform.postRotate(degrees);
        update();
    }

    public void flipImageHorizontally() {
        transform.postScale(-1, 1);
        update();
    }

    /** Undoes rotations and flips and puts the crop rectangle back to its start. */
    public void resetCropRect() {
        transform.reset();
        update();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        // A zero or negative side gives a free crop of the whole image here, while the library
        // throws IllegalArgumentException.
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
        updateCropRect();
        invalidate();
    }

    /** A new bitmap holding the crop rectangle of the rotated and flipped image, or null. */
    public Bitmap getCroppedImage() {
        if (shown == null) return null;
        int width = Math.max(1, Math.round(cropRect.width()));
        int height = Math.max(1, Math.round(cropRect.height()));
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(shown, -Math.round(cropRect.left), -Math.round(cropRect.top), null);
        return cropped;
    }

    private void update() {
        shown = source == null ? null
                : Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), transform, true);
        // Each rotation or flip puts the crop rectangle back to its start, whereas the library
        // turns the crop window along with the image.
        updateCropRect();
        super.setImageBitmap(shown);
    }

    private void updateCropRect() {
        if (shown == null) {
            cropRect.setEmpty();
            return;
        }
        float width = shown.getWidth();
        float height = shown.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            float ratio = (float) aspectX / aspectY;
            if (width / height > ratio) width = height * ratio;
            else height = width / ratio;
        }
        float left = (shown.getWidth() - width) / 2;
        float top = (shown.getHeight() - height) / 2;
        cropRect.set(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shown == null) return;
        getImageMatrix().mapRect(viewRect, cropRect);
        viewRect.offset(getPaddingLeft(), getPaddingTop());
        int w = getWidth();
        int h = getHeight();
        // Only shade and a border are drawn, without the library's guidelines and corner handles.
        canvas.drawRect(0, 0, w, viewRect.top, shade);
        canvas.drawRect(0, viewRect.bottom, w, h, shade);
        canvas.drawRect(0, viewRect.top, viewRect.left, viewRect.bottom, shade);
        canvas.drawRect(viewRect.right, viewRect.top, w, viewRect.bottom, shade);
        canvas.drawRect(viewRect, border);
    }

    private static Bitmap decode(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_LOAD_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
