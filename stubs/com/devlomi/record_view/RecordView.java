// Stand-in for RecordView's RecordView: while its RecordButton is held it shows a mic, the running
// time and "slide to cancel", and reports to its OnRecordListener: onStart when the button goes
// down, onCancel when the finger slides left past the cancel bounds, and on release
// onLessThanSecond or onFinish(milliseconds). It plays no sounds. It is hidden otherwise.
package com.devlomi.record_view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class RecordView extends LinearLayout {
    private static final long TRASH_SHOWN_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final ImageView mic;
    private final TextView counter;
    private final TextView arrow;
    private final TextView slideToCancel;
    private OnRecordListener listener;
    private OnBasketAnimationEnd onBasketAnimationEnd;
    private RecordPermissionHandler permissionHandler;
    private int trashIconColor;
    private float cancelBounds;
    private boolean recording;
    private long startTime;
    private float downX;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long seconds = (SystemClock.elapsedRealtime() - startTime) / 1000;
            counter.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
            handler.postDelayed(this, 1000);
        }
    };

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        mic = new ImageView(context);
        counter = new TextView(context);
        arrow = new TextView(context);
        slideToCancel = new TextView(context);
        arrow.setText("\u2039 ");
        slideToCancel.setText("Slide to cancel");
        counter.setPadding(pad, 0, pad * 2, 0);
        addView(mic);
        addView(counter);
        addView(arrow);
        addView(slideToCancel);
        setVisibility(GONE);
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    public void setOnBasketAnimationEndListener(OnBasketAnimationEnd onBasketAnimationEnd) {
        this.onBasketAnimationEnd = onBasketAnimationEnd;
    }

    public void setRecordPermissionHandler(RecordPermissionHandler permissionHandler) {
        this.permissionHandler = permissionHandler;
    }

    public void setSlideToCancelTextColor(int color) {
        slideToCancel.setTextColor(color);
    }

    public void setSlideToCancelArrowColor(int color) {
        arrow.setTextColor(color);
    }

    public void setTrashIconColor(int color) {
        trashIconColor = color;
    }

    public void setCounterTimeColor(int color) {
        counter.setTextColor(color);
    }

    /** This stand-in plays no sounds, so only "off" is honoured. */
    public void setSoundEnabled(boolean enabled) {
    }

    public void setSmallMicIcon(int resId) {
        mic.setImageResource(resId);
    }

    /** How far, in dp, the finger must slide left from where it went down to cancel. */
    public void setCancelBounds(float cancelBounds) {
        this.cancelBounds = cancelBounds;
    }

    void onPress(float rawX) {
        if (recording || (permissionHandler != null && !permissionHandler.isPermissionGranted())) return;
        recording = true;
        downX = rawX;
        startTime = SystemClock.elapsedRealtime();
        mic.setImageTintList(null);
        handler.removeCallbacks(tick);
        tick.run();
        setVisibility(VISIBLE);
        if (listener != null) listener.onStart();
    }

    void onSlide(float rawX) {
        if (recording && downX - rawX > cancelBounds * getResources().getDisplayMetrics().density) cancel();
    }

    void cancel() {
        if (!stop()) return;
        if (listener != null) listener.onCancel();
        // Where the library animates a basket that takes the mic away, this stub only tints the
        // mic in the trash colour and hides after TRASH_SHOWN_MS.
        mic.setImageTintList(ColorStateList.valueOf(trashIconColor));
        handler.postDelayed(this::hide, TRASH_SHOWN_MS);
    }

    void onRelease() {
        if (!stop()) return;
        long recordTime = SystemClock.elapsedRealtime() - startTime;
        if (listener != null) {
            // The library can stop a recording itself at a set time limit and then reports
            // limitReached as true; this stub has no limit, so limitReached is always false.
            if (recordTime < 1000) listener.onLessThanSecond();
            else listener.onFinish(recordTime, false);
        }
        hide();
    }

    private boolean stop() {
        if (!recording) return false;
        recording = false;
        handler.removeCallbacks(tick);
        return true;
    }

    private void hide() {
        setVisibility(GONE);
        if (onBasketAnimationEnd != null) onBasketAnimationEnd.onAnimationEnd();
    }
}
