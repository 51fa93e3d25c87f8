/*
 * Lists the ways text can be matched; fromOrdinal returns the constant at an ordinal, or
 * PHRASE_EXACT_MATCH when none fits.
 */
package com.tellavio.fakechat.telefun.room.entities

enum class MatchMode{
    SINGLE_WORD,
    PHRASE_EXACT_MATCH,
    PHRASE_ANY_MATCH;

    companion object {
        fun fromOrdinal(value: Int): MatchMode {
            enumValues<MatchMode>().forEach {
                if (it.ordinal == value) {
                    return it
                }
            }

            return PHRASE_EXACT_MATCH
        }
    }
}
