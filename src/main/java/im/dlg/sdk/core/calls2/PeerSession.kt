/*
 * Declares one WebRTC peer connection as Rx operations: the SDP offer and answer exchange yielding
 * SDP strings, adding and removing ICE candidates, and streams of events, stats, remote video
 * renderers and audio tracks, ended by close().
 */
package im.dlg.sdk.core.calls2

import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import org.webrtc.AudioTrack
import org.webrtc.IceCandidate

interface PeerSession {

    fun observeEvents(): Observable<Event>
    fun observeStats(): Observable<CallEvent>

    fun createOffer(): Maybe<String>
    fun createAnswer(sdp: String): Maybe<String>
    fun setRemoteAnswer(sdp: String): Maybe<String>

    fun addIceCandidate(candidate: IceCandidate): Completable
    fun removeIceCandidates(candidates: List<IceCandidate>): Completable

    fun getRemoteStreams(): Observable<Set<VideoTrackRenderer>>
    fun getAudioTracks(): Observable<Set<AudioTrack>>

    fun setAudioEnabled(): Maybe<Unit>

    fun close()

    /**
     * Being sealed, its subtypes must sit in this package and module, so a when over
     * observeEvents() items can be checked for exhaustiveness.
     */
    sealed interface Event

    data class OnIceCandidateAdded(val candidate: IceCandidate): Event
    data class OnIceCandidatesRemoved(val candidates: List<IceCandidate>): Event

}
