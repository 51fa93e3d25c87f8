/*
 * Created eagerly when the class loads; searchQuery stays null until set, and any caller may
 * overwrite it.
 */
package app.search

/**
 * The current search text that the contact and member lists filter by.
 */
class SearchQueryHolder private constructor() {
    var searchQuery: String? = null

    companion object {
        private val instance = SearchQueryHolder()

        fun getInstance(): SearchQueryHolder = instance
    }
}
