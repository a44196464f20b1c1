package im.dlg.sdk

import android.content.Context

/**
 * Colours (ARGB ints) of the SDK screens. DialogSDK keeps one instance; an embedding app may change
 * any of them before the screens are shown.
 */
class Style {

    var mainColor: Int = 0xFF2E7D32.toInt()
    var accentColor: Int = 0xFFF57C00.toInt()
    var backgroundColor: Int = 0xFFFFFFFF.toInt()
    var tintColor: Int = 0xFF2E7D32.toInt()
    var textColor: Int = 0xDE000000.toInt()
    var mainTextColor: Int = 0xDE000000.toInt()
    var textSecondaryColor: Int = 0x8A000000.toInt()
    var iconColor: Int = 0xFF757575.toInt()
    var sentColor: Int = 0xFF9E9E9E.toInt()
    var deliveredColor: Int = 0xFF9E9E9E.toInt()
    var pendingColor: Int = 0xFFBDBDBD.toInt()
    var errorColor: Int = 0xFFD32F2F.toInt()
    var dividerColor: Int = 0x1F000000
    var highlightStartColor: Int = 0x40F57C00
    var highlightEndColor: Int = 0x00F57C00
    /** Call history: the colour of a missed incoming call (missedColor) and of every other call (answeredColor). */
    var answeredColor: Int = 0xFF43A047.toInt()
    var missedColor: Int = 0xFFE53935.toInt()

    /** Icon resource of the main floating button; 0 keeps the layout's own icon. */
    private var fabIconRes: Int = 0

    fun getFabIcon(): Int = fabIconRes

    fun setFabIcon(icon: Int) {
        fabIconRes = icon
    }

    fun sentColor(): Int = sentColor

    fun deliveredColor(): Int = deliveredColor

    fun pendingColor(): Int = pendingColor

    fun errorColor(): Int = errorColor

    fun dividerColor(): Int = dividerColor

    fun highlightStartColor(): Int = highlightStartColor

    fun highlightEndColor(): Int = highlightEndColor

    fun getTextPrimaryColor(): Int = textColor

    companion object {
        private val NAME_COLORS = intArrayOf(
                0xFFE53935.toInt(), 0xFF8E24AA.toInt(), 0xFF3949AB.toInt(), 0xFF039BE5.toInt(),
                0xFF00897B.toInt(), 0xFF7CB342.toInt(), 0xFFFB8C00.toInt(), 0xFF6D4C41.toInt())

        /** Colours for sender names and avatar placeholders, picked by id modulo the size. */
        @JvmStatic
        fun getNameColors(context: Context): IntArray = NAME_COLORS
    }
}
