/*
 * Puts the text of the source_code extra, or nothing when that extra is absent, into a selectable
 * monospace TextView. The view sits in a HorizontalScrollView inside a vertical ScrollView, so the
 * view scrolls both ways and long lines stay on one line, reached by scrolling sideways.
 */
package im.dlg.sdk.controllers.preview

import android.app.Activity
import android.graphics.Typeface
import android.os.Bundle
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import android.widget.TextView
import im.dlg.sdk.util.DisplayUtils

/**
 * Shows the code block of a message (extra source_code) in full, monospace and unwrapped.
 */
class CodePreviewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val padding = DisplayUtils.dpToPx(16f)
        val code = TextView(this).apply {
            typeface = Typeface.MONOSPACE
            setTextIsSelectable(true)
            setPadding(padding, padding, padding, padding)
            text = intent.getStringExtra("source_code") ?: ""
        }
        val horizontal = HorizontalScrollView(this).apply { addView(code) }
        setContentView(ScrollView(this).apply { addView(horizontal) })
    }
}
