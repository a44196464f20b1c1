/*
 * Wraps one WebRTC peer connection in Rx types. Offer and answer steps become Maybe chains, and
 * each observer callback it overrides is republished as an event object on one PublishSubject. The
 * connection is opened from webRtcSession at construction with audio playout and recording off.
 * close turns them back on, and reset hands the connection back to the session and completes the
 * event stream. Each negotiation step wraps a callback-based create or set call in Maybe.create,
 * so work starts only on subscription and resumes when the SdpObserver reports. The connection is
 * used through safe calls, so with no connection they do nothing.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.Maybe
import io.reactivex.MaybeOnSubscribe
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.rxkotlin.zipWith
import io.reactivex.subjects.PublishSubject
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

class WebRtcPeerConnection(
    iceServers: List<PeerConnection.IceServer>,
    private val webRtcSession: WebRtcSession,
    private val passiveSetup: Boolean,
) : PeerConnectionEvents, PeerConnection.Observer {

    override val observeEvents: Observable<Any> get() = events

    /**
     * The identifier is the full SDP text of the local description, so it is only meaningful after
     * localDescription or createAnswer has set one.
     */
    override val sessionId: String get() = peerConnection?.localDescription?.description ?: ""

    /**
     * Properties initialize in declaration order, so declaring this before peerConnection means an
     * observer callback fired while openPeerConnection runs already finds the subject. A
     * PublishSubject delivers only to current subscribers, with no replay, and ignores events once
     * reset completes it.
     */
    private val events = PublishSubject.create<Any>()

    /**
     * This instance is passed as the observer, which is how connection callbacks reach events.
     * Audio playout and recording start disabled here and stay so until close.
     */
    private val peerConnection: PeerConnection? = webRtcSession.openPeerConnection(iceServers, this)?.also {
        it.setAudioPlayout(false)
        it.setAudioRecording(false)
    }

    /**
     * Being a getter, each access builds a fresh chain, and each subscription creates a new offer.
     * The offer is zipped with the first camera-enabled value, passed through the hold mapper, and
     * applied locally. The applied text is what subscribers get. If getCameraEnabled completes
     * without a value, the zip completes empty and no offer is set.
     */
    override val localDescription: Maybe<String> get() {
        return createOfferMaybe()
            .zipWith(webRtcSession.getCameraEnabled().firstElement())
            .map(OfferHoldMapper)
            .flatMap(this::setLocalDescriptionMaybe)
            .map(OfferTextMapper)
    }

    /**
     * The remote offer must be set before an answer can be created, hence this order. The answer
     * then gets the same camera-enabled check and rewrite as an offer before being set locally,
     * and its text is emitted.
     */
    override fun createAnswer(sdp: String): Maybe<String> {
        return setRemoteDescriptionMaybe(SessionDescription(SessionDescription.Type.OFFER, sdp))
            .flatMap { createAnswerMaybe() }
            .zipWith(webRtcSession.getCameraEnabled().firstElement())
            .map(AnswerHoldMapper)
            .flatMap(this::setLocalDescriptionMaybe)
            .map(AnswerTextMapper)
    }

    /**
     * For example, with passiveSetup true a line a=setup:active is applied as a=setup:passive;
     * every occurrence is replaced. The returned text is the rewritten SDP, because
     * setRemoteDescriptionMaybe emits the description it was given.
     */
    override fun setRemoteAnswer(sdp: String): Maybe<String> =
        Maybe.just(sdp)
            .map {
                // In passive setup the remote answer's DTLS role is switched to passive
                if (passiveSetup) {
                    SessionDescription(
                        SessionDescription.Type.ANSWER,
                        sdp.replace("setup:active", "setup:passive")
                    )
                } else {
                    SessionDescription(SessionDescription.Type.ANSWER, sdp)
                }
            }
            .flatMap(this::setRemoteDescriptionMaybe)
            .map(LocalAnswerTextMapper)

    /**
     * Only restores the audio playout and recording disabled at construction. The connection stays
     * open; reset is what releases it.
     */
    override fun close() {
        peerConnection?.setAudioPlayout(true)
        peerConnection?.setAudioRecording(true)
    }

    override fun addIceCandidate(candidate: IceCandidate) {
        peerConnection?.addIceCandidate(candidate)
    }

    override fun removeIceCandidates(candidates: Array<out IceCandidate>) {
        peerConnection?.removeIceCandidates(candidates)
    }

    /**
     * Completing events sends onComplete to subscribers, and later callbacks reach no one.
     */
    override fun reset() {
        webRtcSession.closePeerConnection(peerConnection)
        events.onComplete()
    }

    override fun onIceCandidate(candidate: IceCandidate) {
        events.onNext(PeerConnectionEvents.OnIceCandidate(candidate))
    }

    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>) {
        // asList wraps the array without copying, so the event's list reflects any later change to
        // that array.
        events.onNext(PeerConnectionEvents.OnIceCandidatesRemoved(candidates = candidates.asList()))
    }

    override fun onAddStream(stream: MediaStream) {
        events.onNext(PeerConnectionEvents.OnAddStream(stream))
    }

    override fun onRemoveStream(stream: MediaStream) {
        events.onNext(PeerConnectionEvents.OnRemoveStream(stream))
    }

    override fun onAddTrack(receiver: RtpReceiver, streams: Array<out MediaStream>) {
        events.onNext(PeerConnectionEvents.OnAddTrack(receiver = receiver, streams = streams.asList()))
    }

    override fun onDataChannel(channel: DataChannel) {
        events.onNext(PeerConnectionEvents.OnDataChannel(channel))
    }

    override fun onIceConnectionReceivingChange(receiving: Boolean) {
        events.onNext(PeerConnectionEvents.OnIceConnectionReceivingChange(receiving))
    }

    override fun onIceConnectionChange(state: PeerConnection.IceConnectionState) {
        events.onNext(PeerConnectionEvents.OnIceConnectionChange(state))
    }

    override fun onIceGatheringChange(state: PeerConnection.IceGatheringState) {
        events.onNext(PeerConnectionEvents.OnIceGatheringChange(state))
    }

    override fun onSignalingChange(state: PeerConnection.SignalingState) {
        events.onNext(PeerConnectionEvents.OnSignalingChange(state))
    }

    override fun onRenegotiationNeeded() {
        events.onNext(PeerConnectionEvents.NoneEvent)
    }

    /**
     * The Maybe succeeds with the generated answer in onCreateSuccess. Either failure callback
     * ends it with an error carrying the native reason. The set callbacks stay empty because
     * creating applies nothing. Empty MediaConstraints adds no constraints.
     */
    private fun createAnswerMaybe(): Maybe<SessionDescription> =
        Maybe.create(
            MaybeOnSubscribe<SessionDescription> { subscriber ->
                peerConnection?.createAnswer(
                    object : SdpObserver {
                        override fun onCreateSuccess(sdp: SessionDescription) {
                            subscriber.onSuccess(sdp)
                        }

                        override fun onSetSuccess() {
                        }

                        override fun onCreateFailure(s: String) {
                            subscriber.onError(Exception("createAnswer:onCreateFailure $s"))
                        }

                        override fun onSetFailure(s: String) {
                            subscriber.onError(Exception("createAnswer:onSetFailure $s"))
                        }
                    },
                    MediaConstraints()
                )
            }
        )

    /**
     * Follows the same pattern as createAnswerMaybe, for an offer. Its error messages lack the
     * createAnswer prefix, so the message alone does not say which step failed.
     */
    private fun createOfferMaybe(): Maybe<SessionDescription> =
        Maybe.create(
            MaybeOnSubscribe<SessionDescription> { subscriber ->
                peerConnection?.createOffer(
                    object : SdpObserver {
                        override fun onCreateSuccess(sdp: SessionDescription) {
                            subscriber.onSuccess(sdp)
                        }

                        override fun onSetSuccess() {
                        }

                        override fun onCreateFailure(s: String) {
                            subscriber.onError(Exception("onCreateFailure $s"))
                        }

                        override fun onSetFailure(s: String) {
                            subscriber.onError(Exception("onSetFailure $s"))
                        }
                    },
                    MediaConstraints()
                )
            }
        )

    /**
     * On onSetSuccess this emits the same description object it applied, not anything from the
     * native side. That lets callers keep chaining the text they set.
     */
    private fun setRemoteDescriptionMaybe(description: SessionDescription): Maybe<SessionDescription> =
        Maybe.create(
            MaybeOnSubscribe<SessionDescription> { subscriber ->
                peerConnection?.setRemoteDescription(
                    object : SdpObserver {
                        override fun onCreateSuccess(sessionDescription: SessionDescription) {
                        }

                        override fun onSetSuccess() {
                            subscriber.onSuccess(description)
                        }

                        override fun onCreateFailure(s: String) {
                            subscriber.onError(Exception("onCreateFailure $s"))
                        }

                        override fun onSetFailure(s: String) {
                            subscriber.onError(Exception("onSetFailure $s"))
                        }
                    },
                    description
                )
            }
        )

    /**
     * Works like setRemoteDescriptionMaybe for the local side. Emitting the input is how the offer
     * and answer chains return the possibly rewritten SDP that was actually applied.
     */
    private fun setLocalDescriptionMaybe(description: SessionDescription): Maybe<SessionDescription> =
        Maybe.create(
            MaybeOnSubscribe<SessionDescription> { subscriber ->
                peerConnection?.setLocalDescription(
                    object : SdpObserver {
                        override fun onCreateSuccess(sessionDescription: SessionDescription) {
                        }

                        override fun onSetSuccess() {
                            subscriber.onSuccess(description)
                        }

                        override fun onCreateFailure(s: String) {
                            subscriber.onError(Exception("onCreateFailure $s"))
                        }

                        override fun onSetFailure(s: String) {
                            subscriber.onError(Exception("onSetFailure $s"))
                        }
                    },
                    description
                )
            }
        )

    // While the call is held, the local description switches from receive-only to send-only
    private object OfferHoldMapper :
        Function<Pair<SessionDescription, Boolean>, SessionDescription> {
        // Uses plain substring replacement over the whole SDP. With the flag true, every
        // a=recvonly in any media section becomes a=sendonly, while a=sendrecv and a=inactive stay
        // as they are. With false the description passes through unchanged.
        override fun apply(pair: Pair<SessionDescription, Boolean>): SessionDescription {
            var description = pair.first
            val held = pair.second
            if (held) {
                description = SessionDescription(
                    description.type,
                    description.description.replace("a=recvonly", "a=sendonly")
                )
            }
            return description
        }
    }

    /**
     * Extracts the raw SDP text that localDescription emits.
     */
    private object OfferTextMapper : Function<SessionDescription, String> {
        override fun apply(description: SessionDescription): String = description.description

    }

    // While the call is held, the local description switches from receive-only to send-only
    private object AnswerHoldMapper :
        Function<Pair<SessionDescription, Boolean>, SessionDescription> {
        /**
         * Applies the same rewrite as OfferHoldMapper, in createAnswer, to the generated answer
         * before it is set locally.
         */
        override fun apply(pair: Pair<SessionDescription, Boolean>): SessionDescription {
            var description = pair.first
            val held = pair.second
            if (held) {
                description = SessionDescription(
                    description.type,
                    description.description.replace("a=recvonly", "a=sendonly")
                )
            }
            return description
        }
    }

    /**
     * Extracts the raw SDP text that createAnswer emits.
     */
    private object AnswerTextMapper : Function<SessionDescription, String> {
        override fun apply(description: SessionDescription): String = description.description
    }

    /**
     * Used by setRemoteAnswer, so the text it yields is the remote answer as applied, including
     * any setup rewrite.
     */
    private object LocalAnswerTextMapper : Function<SessionDescription, String> {
        override fun apply(description: SessionDescription): String = description.description

    }
}
