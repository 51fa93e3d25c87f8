/*
 * Draws an audio-level visualizer as random-height bars or stacked blocks, painted into an
 * offscreen bitmap that is then copied to the screen. Each visualize(amplitude) call is posted to
 * the main thread, where it clears or dims the last frame, draws according to the style flags and
 * invalidates the view. onLayout records the size, and onDraw uses it to create the bitmap and
 * canvas once, derive column width, gap and baseline, and blit. visualize draws nothing until the
 * first onDraw with a nonzero size has created the canvas.
 */
package com.tellavio.fakechat.telefun.views.audio_visualizer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tellavio.fakechat.telefun.R;

public class VisualizerView extends FrameLayout {
    /**
     * Values are bit flags combined in styleFlags and tested with bitwise AND, so BAR and PIXEL
     * can both draw in one frame while FADE changes how the previous frame is erased.
     */
    public enum DrawMode {
        /**
         * bar mode
         */
        BAR(0x01),
        /**
         * pixel mode
         */
        PIXEL(0x02),
        /**
         * fade mode
         */
        FADE(0x04),;
        private final int value;

        DrawMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final Rect bounds;
    private final Paint barPaint;
    /**
     * Drawn with MULTIPLY, its alpha of 138 scales every stored pixel by 138/255, about 0.54, so a
     * bar drawn two frames ago keeps about 0.29 of its strength.
     */
    private final Paint fadePaint;

    /**
     * Created together in the first onDraw that has a size; while null, visualize returns at once.
     */
    private Canvas offscreenCanvas;
    private Bitmap offscreenBitmap;

    // view dimensions, updated on layout
    private int viewWidth, viewHeight;
    // width of single bar, as well as pixels
    private float barWidth;
    /**
     * Use this for adjustment for gap between bars (or pixels)
     */
    private float barGap;
    /**
     * 0 grows shapes upward from baseY, 1 downward, 2 both ways; other values draw like 0 in
     * createBarRect but stop drawPixels.
     */
    private int mode;
    /**
     * Zero means unset: onDraw then replaces it with half the view height.
     */
    private int baseY;
    // bar count, changes by layout's xml attr
    private int barCount;
    // color of bar or pixels, changes by layout's xml attr
    private int barColor;
    // drawmode changes by layout's xml attr
    private int styleFlags;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.bounds = new Rect();
        this.barPaint = new Paint();
        this.fadePaint = new Paint();
        readAttributes(context, attrs);
        barPaint.setColor(barColor);
        fadePaint.setColor(Color.argb(138, 255, 255, 255));
        setWillNotDraw(false);
    }

    /**
     * With baseY 100 and opticalHeight 30, mode 0 spans 70..100, mode 1 spans 100..130 and mode 2
     * spans 70..130.
     */
    private RectF createBarRect(float x1, float x2, float opticalHeight) {
        switch (mode) {
            case 0:
                return new RectF(x1, baseY - opticalHeight, x2, baseY);
            case 1:
                return new RectF(x1, baseY, x2, baseY + opticalHeight);
            case 2:
                return new RectF(x1, baseY - opticalHeight, x2, baseY + opticalHeight);
            default:
                return new RectF(x1, baseY - opticalHeight, x2, baseY);
        }
    }

    /**
     * Column i fills its slot minus barGap on each side; at width 500 with 50 columns, barWidth is
     * 10, barGap 1.25, and bar 0 spans 1.25 to 8.75.
     */
    private void drawBars(int amplitude) {
        for (int i = 0; i < barCount; i++) {
            float height = getRandomHeight(amplitude);
            RectF rect = createBarRect(barWidth * i + barGap, barWidth * (i + 1) - barGap, height);
            offscreenCanvas.drawRect(rect, barPaint);
        }
    }

    private void drawPixels(int amplitude) {
        for (int i = 0; i < barCount; i++) {
            float height = getRandomHeight(amplitude);
            float x1 = barWidth * i + barGap;
            float x2 = barWidth * (i + 1) - barGap;
            int pixelCount;
            float pixelHeight;
            RectF rect;

            // Blocks are about as tall as the bar is wide: a 7.5-wide bar of height 40 gives 5
            // blocks of 8, and a height under one width is raised to a single block.
            pixelCount = (int) (height / (x2 - x1));
            // the count of this singlePixel for height of a bar
            if (pixelCount == 0) {
                pixelCount = 1;
            }

            pixelHeight = height / pixelCount;

            for (int j = 0; j < pixelCount; j++) {
                // create a pixel with given input and draw it
                switch (mode) {
                    case 0:
                        float y = baseY - j * pixelHeight;
                        // Trimming barGap off each block leaves a vertical gap between stacked
                        // blocks.
                        rect = new RectF(x1, y - pixelHeight + barGap, x2, y);
                        break;
                    case 1:
                        float y2 = baseY + j * pixelHeight;
                        rect = new RectF(x1, y2, x2, y2 + pixelHeight - barGap);
                        break;
                    case 2:
                        // Starting at baseY - height/2 centres the stack on the baseline, so it
                        // spans height in total, while a mode-2 bar spans twice that.
                        y = (baseY - height / 2) + j * pixelHeight;
                        rect = new RectF(x1, y, x2, y + pixelHeight - barGap);
                        break;
                    default:
                        // This return leaves the whole method, so no further columns are drawn
                        // either.
                        return;
                }

                offscreenCanvas.drawRect(rect, barPaint);
            }
        }
    }

    // get each bar or single pixel height randomly
    private float getRandomHeight(int amplitude) {
        // rand lies in [1, amplitude + 1), so even amplitude 0 would give a nonzero height.
        double rand = Math.random() * amplitude + 1;
        float height = getHeight();

        switch (mode) {
            case 0:
                height = baseY;
                break;
            case 1:
                height = getHeight() - baseY;
                break;
            case 2:
                height = getHeight();
                break;
        }
        // The available distance is split into 60 units: with mode 0 and baseY 120, each unit is
        // 2, so amplitude 30 yields heights from 2 up to just under 62.
        return (height / 60) * (float) rand;
    }

    /**
     * Defaults when an attribute is absent are 50 columns, white, BAR only and mode 2.
     */
    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.VisualizerView);

        barCount = typedArray.getInteger(R.styleable.VisualizerView_numColumns, 50);
        barColor = typedArray.getColor(R.styleable.VisualizerView_renderColor, Color.WHITE);
        styleFlags = typedArray.getInt(R.styleable.VisualizerView_renderType, DrawMode.BAR.getValue());
        mode = typedArray.getInteger(R.styleable.VisualizerView_renderRange, 2);

        // The TypedArray must be recycled after its values are read.
        typedArray.recycle();
    }

    public void visualize(final int amplitude) {
        // Posting to the main looper lets callers on any thread trigger a frame, and keeps the
        // offscreen canvas used on the same thread as onDraw.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         if (offscreenCanvas == null) {
                                                             return;
                                                         }

                                                         // Silence clears fully even when FADE is set, so the
                                                         // display blanks at once.
                                                         if (amplitude == 0) {
                                                             offscreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                                         } else if ((styleFlags & VisualizerView.DrawMode.FADE.getValue()) != 0) {
                                                             fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
                                                             offscreenCanvas.drawPaint(fadePaint);
                                                         } else {
                                                             offscreenCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                                         }

                                                         if ((styleFlags & VisualizerView.DrawMode.BAR.getValue()) != 0) {
                                                             drawBars(amplitude);
                                                         }
                                                         if ((styleFlags & VisualizerView.DrawMode.PIXEL.getValue()) != 0) {
                                                             drawPixels(amplitude);
                                                         }

                                                         // Schedules onDraw, which copies the updated bitmap
                                                         // to the screen.
                                                         VisualizerView.this.invalidate();
                                                     }
                                                 }
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Before the first layout both sizes are 0, so nothing is created or drawn.
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        bounds.set(0, 0, viewWidth, viewHeight);

        // The bitmap keeps the size it was created with for the life of the view.
        if (offscreenBitmap == null) {
            offscreenBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        }
        if (offscreenCanvas == null) {
            offscreenCanvas = new Canvas(offscreenBitmap);
        }

        // More columns than pixel widths falls back to 50 columns.
        if (barCount > viewWidth) {
            barCount = 50;
        }
        // Recomputed on every draw, and these values are in place before any visualize can draw,
        // since the canvas only exists after this point.
        barWidth = (float) viewWidth / barCount;
        barGap = barWidth / 8;
        if (baseY == 0) {
            baseY = viewHeight / 2;
        }

        // An identity Matrix places the bitmap at the origin unscaled.
        canvas.drawBitmap(offscreenBitmap, new Matrix(), null);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // update view dimensions,
        // this properties are necessary for drawing function
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    // receive a base to draw from bottom to up
    public void setBaseY(int baseY) {
        // A nonzero value is kept by onDraw, while passing 0 lets the next draw reset the baseline
        // to the middle.
        this.baseY = baseY;
    }
}
