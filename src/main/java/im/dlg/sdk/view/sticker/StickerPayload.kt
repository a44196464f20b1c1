/*
 * Holds either a sticker or a text. isSticker records which kind it is. The fields can be set only
 * through the two factories, and each factory fills one field and leaves the other null.
 */
package im.dlg.sdk.view.sticker

import im.dlg.core.entity.Sticker

class StickerPayload {

    var sticker: Sticker? = null
        private set
    var text: String? = null
        private set
    var isSticker: Boolean = false
        private set

    companion object {

        fun ofSticker(sticker: Sticker): StickerPayload {
            val payload = StickerPayload()
            payload.sticker = sticker
            payload.isSticker = true
            return payload
        }

        /**
         * The text may be null; isSticker false still marks the payload as text.
         */
        fun ofText(text: String?): StickerPayload {
            val payload = StickerPayload()
            payload.text = text
            payload.isSticker = false
            return payload
        }

    }
}
