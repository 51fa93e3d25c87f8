/*
 * Holds the current app theme in memory and stores it in GeneralPreferences as the enum ordinal.
 * loadTheme must be called to pick up the stored value; until then getTheme returns CLASSIC.
 */
package app.ads

object ThemeManager {
    private var currentTheme = AppTheme.CLASSIC

    enum class AppTheme(label: String) {
        CLASSIC("Classic"),
        DAY("Day"),
        DARK("Dark"),
        NIGHT("Night"),
        ARCTIC("Arctic")
    }

    /**
     * Any index outside the enum, for example a stored 7, falls back to CLASSIC. A stored 2 maps
     * to DARK.
     */
    private fun fromOrdinal(index: Int): AppTheme {
        return when (index) {
            AppTheme.DAY.ordinal -> AppTheme.DAY
            AppTheme.DARK.ordinal -> AppTheme.DARK
            AppTheme.NIGHT.ordinal -> AppTheme.NIGHT
            AppTheme.ARCTIC.ordinal -> AppTheme.ARCTIC
            AppTheme.CLASSIC.ordinal -> AppTheme.CLASSIC
            else -> AppTheme.CLASSIC
        }
    }

    fun getTheme(): AppTheme {
        return currentTheme
    }

    fun loadTheme() {
        currentTheme = fromOrdinal(GeneralPreferences.Companion.getInstance().getTheme())
    }

    fun setTheme(theme: AppTheme) {
        currentTheme = theme
        // Reordering or inserting enum constants changes which theme an already stored ordinal
        // means.
        GeneralPreferences.Companion.getInstance().setTheme(currentTheme.ordinal)
    }
}
