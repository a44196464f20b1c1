/*
 * Wraps its children in character styles. It renders them first, then applies each style from the
 * start position to the builder's new end, so the styles cover exactly the text the children
 * appended.
 */
package im.dlg.sdk.e.spans

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle

open class StyledSpanNode<R>(private val styles: List<CharacterStyle>) : SpanNode<R>() {

    override fun render(builder: SpannableStringBuilder, renderContext: R) {
        val from = builder.length

        children?.forEach {
            it.render(builder, renderContext)
        }

        styles.forEach {
            builder.setSpan(it, from, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
