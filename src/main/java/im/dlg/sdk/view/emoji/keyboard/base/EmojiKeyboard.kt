package im.dlg.sdk.view.emoji.keyboard.base

import android.content.Context
import android.widget.FrameLayout
import im.dlg.core.entity.Peer
import im.dlg.core.entity.Sticker
import im.dlg.sdk.util.Messengers

/**
 * The sticker keyboard of a chat: a StickerGridView puts its pack strip into
 * stickerIndicatorContainer, and a sticker clicked in the grid is sent to the chat.
 */
open class EmojiKeyboard(context: Context, private val peer: Peer) {

    val stickerIndicatorContainer: FrameLayout = FrameLayout(context)

    open fun onStickerClicked(sticker: Sticker) {
        Messengers.messenger().modules.messagesModule.sendSticker(peer, sticker, null, null)
    }
}
