/*
 * Shows a sticker message by loading its 512-size image into a StickerView. The view is then sized
 * to fit the screen bounds while keeping the image's aspect ratio. Messages without that image are
 * not bound at all.
 */
package im.dlg.ui.elegant.views.messages

import android.view.ViewGroup
import android.widget.LinearLayout
import im.dlg.core.entity.Message
import im.dlg.core.entity.content.StickerContent
import im.dlg.sdk.controllers.spannable.PreprocessedData
import im.dlg.sdk.util.DisplayUtils
import im.dlg.sdk.view.emoji.stickers.StickerView
import im.dlg.ui.elegant.views.MessagesAdapter
import im.dlg.ui.elegant.views.fragments.PendingActionHandler
import kotlin.properties.Delegates

internal class StickerMessageHolder(
    adapter: MessagesAdapter,
    parent: ViewGroup,
    destroyListener: PendingActionHandler
) : BaseMessageHolder(adapter, parent, destroyListener) {

    var sticker: StickerView by Delegates.notNull()

    /**
     * Starts at 100 by 100 pixels with fixed margins; bind replaces the width and height per
     * sticker.
     */
    init {
        sticker = StickerView(context)
        containerContent.addView(sticker,
            LinearLayout.LayoutParams(
                100,
                100
            ).apply {
                rightMargin = 25
                leftMargin = 25
                topMargin = 5
                bottomMargin = 15
            }
        )
    }

    override fun reset() {
        super.reset()
        sticker.clear()
    }

    override fun bind(message: Message, position: Int, isSelected: Boolean, preprocessedData: PreprocessedData?) {
        // Returns early without calling super.bind when the 512-size image is missing.
        val image = (message.content as StickerContent).image512 ?: return
        sticker.load(image.reference, 512)

        val width = image.width
        val height = image.height

        // limited to 200dp
        val maxHeight: Int = (context.resources.displayMetrics.heightPixels - DisplayUtils.dpToPx(128f))
            .coerceAtMost(DisplayUtils.dpToPx(200f))
        val maxWidth = (context.resources.displayMetrics.widthPixels - DisplayUtils.dpToPx(80f))
            .coerceAtMost(DisplayUtils.dpToPx(200f))

        // Worked example, if dpToPx gives 3 pixels per dp on a 1080 by 1920 screen: maxHeight is
        // min(1920 - 384, 600) = 600 and maxWidth is min(1080 - 240, 600) = 600. For a 512 by 256
        // image the ratios are 1.17 and 2.34.
        val widthRatio = maxWidth.toFloat() / width
        val heightRatio = maxHeight.toFloat() / height

        // The smaller ratio makes both sides fit their bounds while the aspect ratio is kept, and
        // it can enlarge small images. In the example, 1.17 gives a 600 by 300 sticker.
        val downScale = widthRatio.coerceAtMost(heightRatio)

        sticker.layoutParams.apply {
            this.height = (downScale * height).toInt()
            this.width = (downScale * width).toInt()
        }

        super.bind(message, position, isSelected, preprocessedData)
    }
}
