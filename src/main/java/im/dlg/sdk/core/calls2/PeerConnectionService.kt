/*
 * Contract for one peer connection in a call. An implementation creates a session from ICE server
 * updates, runs the offer and answer exchange keyed by a session id, adds and removes candidates,
 * and reports connection state, participants, tracks and statistics as Rx streams. The offer,
 * answer and remote-answer steps return a Maybe of Description, which pairs the SDP with the
 * device id and session id it belongs to.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.api.PeerState
import im.dlg.sdk.core.calls2.CallEvent
import im.dlg.core.api.IceCandidateUpdate
import im.dlg.core.api.PeerOffer
import im.dlg.core.entity.Peer
import io.reactivex.Observable
import io.reactivex.Completable
import io.reactivex.Maybe
import org.webrtc.AudioTrack

interface PeerConnectionService {

    fun getPeer(): Peer?

    fun getDeviceId(): Long

    fun getPendingOffer(): Fingerprint?

    fun getPendingAnswer(): Fingerprint?

    fun addIceCandidate(candidate: PeerOffer): Completable

    fun createPeerSession(iceServers: List<IceCandidateUpdate>): Completable

    /**
     * A Maybe can complete without a value, so callers must handle the case where no description
     * is produced.
     */
    fun createOffer(sessionId: Long): Maybe<Description>

    fun createAnswer(sessionId: Long, sdp: String): Maybe<Description>

    fun setRemoteAnswer(sessionId: Long, sdp: String): Maybe<Description>

    fun removeIceCandidates(oldCandidates: List<PeerOffer>): Completable

    fun closeConnection(sessionId: Long): Completable

    fun observeStats(): Observable<CallEvent>

    fun observeEvents(): Observable<PeerState>

    fun observeParticipants(): Observable<Set<VideoTrackRenderer>>

    fun observeRemoteTracks(): Observable<Set<AudioTrack>>

    /**
     * The Optional lets the stream report that there is no session id without emitting null.
     */
    fun observeSessionId(): Observable<com.gojuno.koptional.Optional<Long>>

    fun observeClosed(): Maybe<Unit>

    fun observeConnected(): Observable<Boolean>

    fun close(): Completable

    /**
     * Ties an SDP to the device and session it was made for.
     */
    data class Description(
        val deviceId: Long,
        val sessionId: Long,
        val sdp: String
    )
}
