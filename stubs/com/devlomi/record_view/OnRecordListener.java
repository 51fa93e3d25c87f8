// Stand-in for RecordView's OnRecordListener: what RecordView reports about one recording.
package com.devlomi.record_view;

public interface OnRecordListener {
    void onStart();

    void onCancel();

    /** recordTime in milliseconds; limitReached is true when a time limit ended the recording. */
    void onFinish(long recordTime, boolean limitReached);

    void onLessThanSecond();
}
