package im.dlg.sdk.view

import im.dlg.core.entity.Message
import im.dlg.core.viewmodel.PlaybackListener
import im.dlg.sdk.util.Messengers

/**
 * Relays playback start and progress events for one message to the messenger by that message's id.
 * Completion triggers nothing.
 */
class MediaListener internal constructor(private val message: Message) : PlaybackListener {

    override fun onStart() {
        Messengers.get().onPlaybackStarted(message.id)
    }

    override fun onProgress(progress: Float) {
        Messengers.get().onPlaybackProgress(message.id)
    }

    override fun onComplete() {}
}
