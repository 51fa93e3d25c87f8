package app.util

/**
 * Implemented by BaseActivity; MediaFileManager's save calls take one, or null.
 */
interface Themeable
