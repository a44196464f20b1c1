/*
 * Enables every audio track in each received set, or disables them all when disabled is true; an
 * empty set changes nothing.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.functions.Consumer
import org.webrtc.AudioTrack

internal class TrackEnabledConsumer(private val disabled: Boolean) : Consumer<Set<AudioTrack>> {

    override fun accept(tracks: Set<AudioTrack>) {
        for (track in tracks) {
            track.setEnabled(!disabled)
        }
    }
}
