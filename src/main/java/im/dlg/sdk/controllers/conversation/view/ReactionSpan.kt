package im.dlg.sdk.controllers.conversation.view

import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

/**
 * One reaction under a message (its code and count); the reaction the current user chose is drawn
 * bold in the accent color.
 */
class ReactionSpan(val code: String, private val selected: Boolean, private val accentColor: Int) : CharacterStyle(), UpdateAppearance {

    fun isSelected(): Boolean = selected

    override fun updateDrawState(tp: TextPaint) {
        if (selected) {
            tp.color = accentColor
            tp.isFakeBoldText = true
        }
    }
}
