// Stand-in for RecordView's end-of-recording callback: called once the record view has hidden again.
package com.devlomi.record_view;

public interface OnBasketAnimationEnd {
    void onAnimationEnd();
}
