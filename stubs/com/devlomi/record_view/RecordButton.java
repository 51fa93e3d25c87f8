// Stand-in for RecordView's RecordButton: a mic button that hands its touches (down, slide, up)
// to the RecordView it is joined to.
package com.devlomi.record_view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class RecordButton extends AppCompatImageView {
    private RecordView recordView;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recordView == null || !isEnabled()) return super.onTouchEvent(event);
        // The library's RecordButton also scales up while held; this stub only forwards the touch
        // to its RecordView.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recordView.onPress(event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                recordView.onSlide(event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                recordView.onRelease();
                break;
            case MotionEvent.ACTION_CANCEL:
                recordView.cancel();
                break;
        }
        return true;
    }
}
