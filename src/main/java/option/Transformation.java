package option;

import android.content.Context;

import p1.v_2;

/**
 * As a Key, every transformation also feeds a digest. The transform method receives the requested
 * outWidth and outHeight.
 */
public interface Transformation<T> extends Key {
    v_2<T> transform(Context context, v_2<T> resource, int outWidth, int outHeight);
}
