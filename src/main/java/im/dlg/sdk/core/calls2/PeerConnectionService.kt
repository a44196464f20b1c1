package im.dlg.sdk.core.calls2

import im.dlg.sdk.core.calls2.CallEvent
import im.dlg.core.api.IceCandidateUpdate
import im.dlg.core.api.PeerOffer
import im.dlg.core.model.Peer
import io.reactivex.Observable
import io.reactivex.b_2
import io.reactivex.l_2
import org.webrtc.AudioTrack

interface PeerConnectionService {

    fun getPeer(): Peer

    fun getDeviceId(): Long

    fun getPendingOffer(): Fingerprint?

    fun getPendingAnswer(): Fingerprint?

    fun sendOffer(offer: PeerOffer): b_2

    fun sendIceCandidates(iceCandidates: List<IceCandidateUpdate>): b_2

    fun createOffer(sessionId: Long): l_2<Description>

    fun createAnswer(sessionId: Long, sdp: String): l_2<Description>

    fun setRemoteAnswer(sessionId: Long, sdp: String): l_2<Description>

    fun removeIceCandidates(oldCandidates: List<PeerOffer>): b_2

    fun closeConnection(sessionId: Long): b_2

    fun observeSignals(): Observable<CallEvent>

    fun observeStates(): Observable<PeerState>

    fun observeCandidates(): Observable<Set<VideoTrackRenderer>>

    fun observeRemoteTracks(): Observable<Set<AudioTrack>>

    fun observeCounters(): Observable<com.a.a.b_2<Long>>

    fun observeClosed(): l_2<Unit>

    fun observeConnected(): Observable<Boolean>

    fun close(): b_2

    data class Description(
        val deviceId: Long,
        val sessionId: Long,
        val sdp: String
    )
}
