/*
 * Declares what a running call offers its user: read-only facts about the call, Rx streams for
 * mute, hold, video renderers, state, fingerprints and peer name, and actions that change the
 * call. Each action returns a Completable, so callers learn when it finishes or fails.
 */
package im.dlg.sdk.core.calls2

import android.content.Intent
import com.gojuno.koptional.Optional
import im.dlg.core.entity.Peer
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Controller for active call. Used to observe call state and control call.
 */
interface CallController {
    /**
     * Derived from isConnected by default, so implementations need only supply that.
     */
    val isDisconnected get() = !isConnected
    fun getCallData(): CallConfiguration
    fun handleIntent(msgIntent: Intent)
    fun end(reasonSubmitToServer: Boolean = false): Completable
    fun getPeer(): Peer
    val isConnected: Boolean
    val isVideo: Boolean
    val isDeclined: Boolean
    val isBusy: Boolean
    val peerName: String
    val duration: Long?
    val startTime: Long
    fun observeMuted(): Observable<Boolean>
    fun observeHeld(): Observable<Boolean>
    fun observeParticipants(): Observable<Set<VideoTrackRenderer>>
    fun observeAdded(): Observable<Set<VideoTrackRenderer>>
    fun observeState(): Observable<CallState>
    fun observeFingerprints(): Observable<FingerprintList>
    /**
     * Optional wraps the name because RxJava 2 streams can't emit null.
     */
    fun observePeerName(): Observable<Optional<String>>

    val intent: Intent?

    fun accept(): Completable
    fun decline(): Completable
    fun hangUp(): Completable
    fun mute(): Completable
    fun unmute(): Completable
    fun enableVideo(): Completable
    fun endDeclined(): Completable
    fun endBusy(): Completable

    /** The server's id of the call, once known. */
    val callId: Long?
    fun toggleMute(): Completable
    fun toggleHold(): Completable
    fun toggleVideo(): Completable
    fun toggleVideoType(): Completable
    fun toggleScreenSharing(): Completable

    /**
     * Describes [CallController] states.
     */
    enum class CallState {
        CONNECTING_TO_SERVER,
        CONNECTING_TO_PEER,
        RINGING,
        ANSWERING,
        IN_CALL,
        ENDED,
    }
}
