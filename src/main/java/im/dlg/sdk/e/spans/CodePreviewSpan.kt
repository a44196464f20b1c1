/*
 * Renders a code block as a short link text rather than the code itself. The link is enlarged and
 * coloured red, and tapping it opens a preview screen with the code.
 */
package im.dlg.sdk.e.spans

import android.content.Intent
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import im.dlg.sdk.R
import im.dlg.sdk.controllers.preview.CodePreviewActivity
import im.dlg.sdk.markup.RenderContext

open class CodePreviewSpan(val code: String) : SpanNode<RenderContext>() {

    override fun render(builder: SpannableStringBuilder, renderContext: RenderContext) {
        val ctx = renderContext.context

        val spans = listOf(
                RelativeSizeSpan(1.1f),
                ForegroundColorSpan(Color.RED),
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        // With a null context a tap does nothing. The "```" fence is stripped only
                        // when the code both starts and ends with it. FLAG_ACTIVITY_NEW_TASK lets
                        // the activity start from a context that is not an Activity.
                        ctx?.startActivity(Intent(ctx, CodePreviewActivity::class.java)
                                .putExtra("source_code", code.removeSurrounding("```"))
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                }
        )

        // Taking the length before appending makes every span below cover exactly the appended
        // link text and nothing rendered earlier.
        val from = builder.length

        builder.append(ctx?.getString(R.string.preview_code_link))

        for (span in spans) {
            builder.setSpan(span, from, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }
}
