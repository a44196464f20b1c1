package im.dlg.sdk.view

import im.dlg.core.Messenger
import im.dlg.runtime.mvvm.ValueModel

/**
 * The media message now playing, as its player reports it through MediaListener: the message's
 * id, null before any playback. Only the views read it, so it stays in the SDK.
 */
object MediaPlayback {

    val playing = ValueModel<Long?>("media.playing", null)
}

fun Messenger.onPlaybackStarted(messageId: Long) {
    MediaPlayback.playing.change(messageId)
}

/**
 * A playing message reports progress: it is (still) the one playing.
 */
fun Messenger.onPlaybackProgress(messageId: Long) {
    MediaPlayback.playing.change(messageId)
}
