/*
 * Leaf node that appends its fixed text, ignoring the payload and the render context.
 */
package im.dlg.sdk.e.spans

import android.text.SpannableStringBuilder

open class TextSpanNode<R>(private val content: String, private val payload: Any?) : SpanNode<R>() {

    override fun render(builder: SpannableStringBuilder, renderContext: R) {
        builder.append(content)
    }
}
