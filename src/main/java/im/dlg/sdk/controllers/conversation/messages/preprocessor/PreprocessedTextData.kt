package im.dlg.sdk.controllers.conversation.messages.preprocessor

import android.text.Spannable
import im.dlg.sdk.controllers.spannable.PreprocessedData

/**
 * A text message made ready for its row: text is the message's text, source the text as it was
 * written (with its markup), spannable the text rendered, and textSpannable the rendered text when
 * it carries any markup, mention or link span (null for plain text).
 */
class PreprocessedTextData(
    spannable: Spannable,
    val text: String,
    val source: CharSequence?,
    val textSpannable: Spannable?,
    reactions: Spannable?
) : PreprocessedData(spannable, reactions)
