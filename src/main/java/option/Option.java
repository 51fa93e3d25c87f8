package option;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

/**
 * An option identified by a single string key, with an optional default value.
 *
 * <p> The key uniquely identifies the Option. Its bytes are passed, together with a value, to the Option's
 * {@link option.Option.Updater}, which may add them to a {@link java.security.MessageDigest}. See {@link Key}.
 *
 * @param <T> The type of the value that this Option may contain.
 */
public final class Option<T> {

  private final T defaultValue;
  private final Updater<T> updater;
  /**
   * Filled lazily by keyBytes(). Being volatile, a thread that reads a non-null array also sees
   * its contents. Two threads may both build it, each from the same key.
   */
  private volatile byte[] keyBytes;
  private final String key;

  /**
   * Returns a new instance for the given key, default value and
   * {@link option.Option.Updater}.
   *
   * @param key          The string used to uniquely identify the Option.
   * @param defaultValue The default value to return if no overriding value is provided, or null to indicate no default.
   * @param updater      An {@link option.Option.Updater} that receives the key bytes and values of this Option.
   * @param <T>          The type of the value being stored in the key.
   */
  public static <T> Option<T> create(@NonNull String key, @Nullable T defaultValue, @NonNull Updater<T> updater) {
    return new Option<>(key, defaultValue, updater);
  }

  private Option(String key, T defaultValue, Updater<T> updater) {
    this.key = Preconditions.checkNotEmpty(key);
    this.defaultValue = defaultValue;
    this.updater = Preconditions.checkNotNull(updater);
  }

  private static final Updater<Object> EMPTY_UPDATER = new Updater<Object>() {
    @Override
    public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {
      // Do nothing.
    }
  };

  /**
   * Returns an Updater that does nothing.
   *
   * @param <T> The type of the Object that will be used by the Updater.
   */
  private static <T> Updater<T> emptyUpdater() {
    // This unchecked cast holds for every T because the empty updater never reads its value.
    return (Updater<T>) EMPTY_UPDATER;
  }

  private byte[] keyBytes() {
    if (keyBytes == null) {
      // The bytes must come from the same Key.CHARSET every time, or the same key would feed
      // different bytes into a digest.
      keyBytes = key.getBytes(Key.CHARSET);
    }
    return keyBytes;
  }

  /**
   * Returns a new Option with a {@code null} default value using {@link #emptyUpdater()}.
   *
   * @param key The unique key for the option.
   * @param <T> The type of the {@code Object} the option can optionally be
   *            set to.
   */
  public static <T> Option<T> keyOnly(@NonNull String key) {
    // The default is null, so Options.get returns null until a value is set. The empty updater
    // adds nothing to the digest for this option.
    return new Option<>(key, null /*defaultValue*/, emptyUpdater());
  }

  /**
   * Returns a new Option with the given default value using {@link #emptyUpdater()}.
   *
   * @param key          The string used to uniquely identify the Option.
   * @param defaultValue The default value to return if no overriding value is provided.
   * @param <T>          The type of the value being stored in the option.
   */
  public static <T> Option<T> withDefault(@NonNull String key, @NonNull T defaultValue) {
    // The empty updater means the value never reaches the digest; only the default differs from
    // keyOnly.
    return new Option<>(key, defaultValue, Option.<T>emptyUpdater());
  }

  @Nullable
  public T getDefaultValue() {
    return defaultValue;
  }

  /**
   * Returns {@code true} if another object is an {@code Option}
   * with the same string id.
   */
  @Override
  public boolean equals(Object o) {
    // Equality uses only the key. Two Options with the same key but different defaults or updaters
    // are equal, so they share one entry in Options.
    if (o instanceof Option) {
      Option<?> other = (Option<?>) o;
      return key.equals(other.key);
    }
    return false;
  }

  /**
   * Passes this Option's key bytes and the given value to its {@link option.Option.Updater}.
   *
   * @param value         The value that will be used for the Option in a key.
   * @param messageDigest The {@link java.security.MessageDigest} handed to the updater.
   */
  public void updateDiskCacheKey(@NonNull T value, @NonNull MessageDigest messageDigest) {
    // The key bytes are built on first use. The value must be non-null, and it must be of type T
    // even when it comes through an unchecked cast in Options.
    updater.update(keyBytes(), value, messageDigest);
  }

  @Override
  public int hashCode() {
    // This must stay consistent with equals, which also looks only at the key.
    return key.hashCode();
  }

  @Override
  public String toString() {
    return "Option{key='" + key + '\'' + '}';
  }

  /**
   * Receives an Option's key bytes and a value together with a {@link java.security.MessageDigest}.
   *
   * @param <T> The type of the value.
   */
  public interface Updater<T> {
    void update(@NonNull byte[] keyBytes, @NonNull T value, @NonNull MessageDigest messageDigest);
  }

}
