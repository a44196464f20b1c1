package im.dlg.sdk.view.emoji

import android.content.Context
import android.support.text.emoji.EmojiCompat
import android.support.text.emoji.bundled.BundledEmojiCompatConfig

/**
 * Emoji support for the SDK's text views: load() sets up EmojiCompat with the bundled emoji font.
 * EmojiCompat keeps the first configuration, so later init calls return the same instance.
 */
class EmojiUtils(private val context: Context) {

    fun load() {
        EmojiCompat.init(BundledEmojiCompatConfig(context.applicationContext))
    }
}
