/*
 * Base node of the span tree the parser builds; its default render draws nothing.
 */
package im.dlg.sdk.e.spans

import android.text.SpannableStringBuilder

open class SpanNode<R> {

    var children: Collection<SpanNode<R>>? = null
        private set

    fun addChild(child: SpanNode<R>) {
        // The list is created lazily, so a childless node keeps children null.
        if (children == null) {
            children = arrayListOf()
        }

        (children as MutableCollection<SpanNode<R>>).add(child)
    }

    open fun render(builder: SpannableStringBuilder, renderContext: R) {
    }
}
