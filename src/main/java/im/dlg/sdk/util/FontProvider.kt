package im.dlg.sdk.util

import android.graphics.Typeface

/**
 * The typefaces of the screens' texts (the system sans-serif family).
 */
object FontProvider {

    @JvmStatic
    fun regular(): Typeface = Typeface.create("sans-serif", Typeface.NORMAL)

    @JvmStatic
    fun medium(): Typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

    @JvmStatic
    fun bold(): Typeface = Typeface.create("sans-serif", Typeface.BOLD)

    // the typeface of list titles
    @JvmStatic
    fun typeface(): Typeface = regular()
}
