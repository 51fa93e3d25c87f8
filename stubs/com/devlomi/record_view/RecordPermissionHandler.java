// Stand-in for RecordView's permission hook: asked before a recording starts.
package com.devlomi.record_view;

public interface RecordPermissionHandler {
    boolean isPermissionGranted();
}
