/*
 * Predicate that accepts an audio track only when the list given to the constructor contains it.
 */
package im.dlg.sdk.core.calls2

import org.webrtc.AudioTrack

class AudioTrackMembershipFilter(private val tracks: List<AudioTrack>) : (AudioTrack) -> Boolean {
    override fun invoke(track: AudioTrack): Boolean = tracks.contains(track)
}
