package im.dlg.sdk.view

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/**
 * Marks where a search query occurs in a text.
 */
object TextHighlighter {

    /** The text with every occurrence of query (ignoring case) in color. */
    fun highlight(text: String?, query: String, color: Int): CharSequence {
        val source = text ?: ""
        val result = SpannableString(source)
        if (query.isEmpty()) {
            return result
        }
        var index = source.indexOf(query, 0, ignoreCase = true)
        while (index >= 0) {
            result.setSpan(ForegroundColorSpan(color), index, index + query.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            index = source.indexOf(query, index + query.length, ignoreCase = true)
        }
        return result
    }
}
