package option;

import p1.v_2;

/**
 * This is a Factory of v_2<T> that also builds a transformation from the given Options.
 */
public interface TransformationProvider<T> extends Factory<v_2<T>> {
    com.bumptech.glide.load.c_2 createTransformation(Options options);
}
