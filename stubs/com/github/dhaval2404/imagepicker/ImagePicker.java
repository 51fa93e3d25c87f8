// Stand-in for Dhaval2404's ImagePicker: a builder that starts ImagePickerActivity for a result;
// getFile/getFilePath read the picked image's path from that result.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

public class ImagePicker {
    static final String EXTRA_FILE_PATH = "extra.file_path";
    static final String EXTRA_MIME_TYPES = "extra.mime_types";
    static final String EXTRA_MAX_SIZE_KB = "extra.max_size_kb";
    static final String EXTRA_MAX_WIDTH = "extra.max_width";
    static final String EXTRA_MAX_HEIGHT = "extra.max_height";
    static final String EXTRA_SOURCE = "extra.source";
    static final String EXTRA_SAVE_DIR = "extra.save_dir";
    static final int SOURCE_BOTH = 0;
    static final int SOURCE_CAMERA = 1;
    static final int SOURCE_GALLERY = 2;

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static File getFile(Intent data) {
        String path = getFilePath(data);
        return path != null ? new File(path) : null;
    }

    public static String getFilePath(Intent data) {
        return data != null ? data.getStringExtra(EXTRA_FILE_PATH) : null;
    }

    public static class Builder {
        private final Activity activity;
        private final Intent intent;

        Builder(Activity activity) {
            this.activity = activity;
            intent = new Intent(activity, ImagePickerActivity.class);
        }

        public Builder galleryMimeTypes(String[] mimeTypes) {
            intent.putExtra(EXTRA_MIME_TYPES, mimeTypes);
            return this;
        }

        /** The saved image is re-encoded until it is at most this many KB. */
        public Builder compress(int maxSizeKb) {
            intent.putExtra(EXTRA_MAX_SIZE_KB, maxSizeKb);
            return this;
        }

        /** The saved image is scaled down to fit within width x height pixels. */
        public Builder maxResultSize(int width, int height) {
            intent.putExtra(EXTRA_MAX_WIDTH, width);
            intent.putExtra(EXTRA_MAX_HEIGHT, height);
            return this;
        }

        public Builder cameraOnly() {
            intent.putExtra(EXTRA_SOURCE, SOURCE_CAMERA);
            return this;
        }

        public Builder galleryOnly() {
            intent.putExtra(EXTRA_SOURCE, SOURCE_GALLERY);
            return this;
        }

        /** Where the picked image is saved; the app's cache folder otherwise. */
        public Builder saveDir(File dir) {
            intent.putExtra(EXTRA_SAVE_DIR, dir.getAbsolutePath());
            return this;
        }

        /**
         * Only the form taking a request code exists here; the library also has start() with no
         * argument, which uses its own fixed code.
         */
        public void start(int requestCode) {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
