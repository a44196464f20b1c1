/*
 * Base holder for text messages, which other holders extend to reuse its text view. It adds a 16sp
 * text view to the content container. bind runs the base binding first, then shows preprocessed
 * text as large emoji, spannable text or plain text. showText sets font, size and visibility, and
 * installs a movement method that lets links react while forwarding every touch to the message
 * row.
 */
package im.dlg.ui.elegant.views.messages

import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import im.dlg.core.entity.Message
import im.dlg.sdk.controllers.conversation.messages.preprocessor.PreprocessedTextData
import im.dlg.sdk.controllers.spannable.PreprocessedData
import im.dlg.sdk.util.FontProvider
import im.dlg.ui.elegant.R
import im.dlg.ui.elegant.views.MessagesAdapter
import im.dlg.ui.elegant.views.fragments.PendingActionHandler
import kotlin.properties.Delegates

open class TextMessageHolder(
    adapter: MessagesAdapter,
    parent: ViewGroup,
    destroyListener: PendingActionHandler
) : BaseMessageHolder(adapter, parent, destroyListener) {

    /**
     * Assigned in init; reading it earlier throws.
     */
    var textView: TextView by Delegates.notNull()

    init {
        textView = TextView(context)
        textView.textSize = 16f
        textView.setTextColor(ContextCompat.getColor(context, R.color.text_primary))
        time.typeface = FontProvider.regular()
        containerContent.addView(textView)
    }

    override fun bind(message: Message, position: Int, isSelected: Boolean, preprocessedData: PreprocessedData?) {
        super.bind(message, position, isSelected, preprocessedData)
        // Throws if preprocessedData is null or not PreprocessedTextData.
        with(preprocessedData as PreprocessedTextData) {
            when {
                // Emoji-only text is drawn at 48sp, and this branch does not set the movement
                // method.
                isEmojiOnly(this) -> {
                    textView.apply {
                        typeface = FontProvider.regular()
                        visibility = View.VISIBLE
                        textSize = 48f
                        text = this@with.text
                    }
                }
                // Falls back to the plain text when no spannable was produced.
                textSpannable == null -> showText(text, false)
                else -> showText(textSpannable, false)
            }
        }
    }

    /**
     * Empty text hides the view instead of leaving an empty line; the size is reset to 16sp,
     * undoing the 48sp emoji size on reuse.
     */
    fun showText(rawText: CharSequence, bold: Boolean) {
        textView.typeface = if (bold) FontProvider.bold() else FontProvider.regular()
        textView.textSize = 16f
        if (rawText.isEmpty()) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.text = rawText
            textView.movementMethod = TouchForwardingMovementMethod()
        }
    }

    private inner class TouchForwardingMovementMethod : LinkMovementMethod() {
        override fun onTouchEvent(textView: TextView, spannable: Spannable, event: MotionEvent): Boolean {
            super.onTouchEvent(textView, spannable, event)
            // Forward every touch event to the message row as well, for its click and long click
            containerMain.onTouchEvent(event)
            // Always reports the event as handled.
            return true
        }
    }
}
