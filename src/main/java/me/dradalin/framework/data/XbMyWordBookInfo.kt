/*
 * Holds word entries grouped by first letter, plus next, hasMore and optional percent fields.
 */
package me.dradalin.framework.data

data class XbMyWordBookInfo(
    val percent: Int? = 0,
    val percentValue: String? = "",
    val next: String,
    val hasMore: Boolean,
    val items: List<WordItem>
) {
    /**
     * Groups words under firstLetter; hasShowPadding is the only mutable field.
     */
    data class WordItem(
        val firstLetter: String,
        var hasShowPadding: Boolean? = true,
        val content: List<WordInfo>
    )

    data class WordInfo(
        val id: Int? = 0,
        val word: String,
        val number: Int,
    )
}
