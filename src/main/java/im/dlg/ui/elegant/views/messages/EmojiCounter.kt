/*
 * Counts emoji for EmojiParser: each candidate it passes in adds one to the shared counter, with
 * null read as zero, and is replaced by an empty string.
 */
package im.dlg.ui.elegant.views.messages

import com.vdurmont.emoji.EmojiParser.EmojiTransformer
import com.vdurmont.emoji.EmojiParser.UnicodeCandidate
import java.util.concurrent.atomic.AtomicReference

internal class EmojiCounter(
    private val counter: AtomicReference<Int?>
) : EmojiTransformer {

    // counts each invocation
    override fun transform(item: UnicodeCandidate): String {
        counter.set((counter.get() ?: 0) + 1)
        return ""
    }
}
