/*
 * Declares a call session as reactive streams of audio tracks, participant renderers, fingerprint
 * lists, status text, mute and connection flags, with connect and disconnect returned as
 * Completables.
 */
package im.dlg.sdk.core.calls2

import com.gojuno.koptional.Optional
import io.reactivex.Completable
import io.reactivex.Observable
import org.webrtc.AudioTrack

interface CallStatus {
    fun observeAudioTracks(): Observable<Set<AudioTrack>>
    fun observeParticipants(): Observable<Set<VideoTrackRenderer>>
    fun observeFingerprints(): Observable<FingerprintList>
    /**
     * Optional lets the stream signal an absent status, since RxJava 2 streams cannot emit null.
     */
    fun observeStatus(): Observable<Optional<String>>
    fun connect(): Completable
    fun disconnect(): Completable
    fun observeMuted(): Observable<Boolean>
    fun observeConnected(): Observable<Boolean>
}
