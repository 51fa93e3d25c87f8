package option;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

/**
 * A container for {@link option.Option}s that applies all contained options when calling
 * {@link #updateDiskCacheKey(java.security.MessageDigest)} and returns the values set via
 * {@link #set(Option, Object)} or {@link #putAll(option.Options)} from {@link #get(Option)}.
 */
public final class Options implements Key {
  /**
   * Option equality is by key string alone, so two Options with one key map to one entry here.
   */
  private final SimpleArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

  @SuppressWarnings("unchecked")
  private static <T> void updateEntry(Option<T> option, Object data, MessageDigest messageDigest) {
    // The cast is unchecked. It holds because set() only stores a value of the Option's own T, and
    // putAll copies entries that obeyed the same rule.
    option.updateDiskCacheKey((T) data, messageDigest);
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    // Entries feed the digest in index order, so the resulting digest depends on that order.
    for (int i = 0; i < values.size(); i++) {
      Option<?> option = values.keyAt(i);
      updateEntry(option, values.valueAt(i), messageDigest);
    }
  }

  /**
   * Returns the current value for the given {@link option.Option} or its default value
   * if no value has been set.
   *
   * @param option The Option to get the value for.
   * @param <T>    The type of the value.
   */
  @SuppressWarnings("unchecked")
  public <T> T get(@NonNull Option<T> option) {
    // Checking containsKey, rather than testing for a null result, keeps a set value apart from
    // the default.
    return values.containsKey(option)
            ? (T) values.get(option) : option.getDefaultValue();
  }

  /**
   * Adds all options from the given Options object to those contained in this object.
   */
  public void putAll(@NonNull Options other) {
    values.putAll(other.values);
  }

  /**
   * Sets the given option to the given value.
   */
  public <T> Options set(@NonNull Option<T> option, @NonNull T value) {
    values.put(option, value);
    // Returns this so calls can be chained.
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Options) {
      Options other = (Options) o;
      return values.equals(other.values);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{" + "values=" + values + '}';
  }
}
