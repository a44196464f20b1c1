/*
 * Holds a spannable text and, optionally, a separate reactions spannable.
 */
package im.dlg.sdk.controllers.spannable

import android.text.Spannable

open class PreprocessedData(val spannable: Spannable, val reactions: Spannable? = null)
