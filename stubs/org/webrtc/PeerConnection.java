// Stand-in for WebRTC (org.webrtc): a peer connection without a media engine. Offers and answers are SDP-like text
// listing the local streams' tracks; setting a remote description makes its streams appear through onAddStream;
// setting the local one gathers one host candidate per media section; once both descriptions are set, ICE reports
// CONNECTED. Observer and SdpObserver callbacks run on the factory's signaling thread, as in the engine.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class PeerConnection {

    public enum IceGatheringState {
        NEW, GATHERING, COMPLETE
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public enum SignalingState {
        STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED
    }

    public enum BundlePolicy {
        BALANCED, MAXBUNDLE, MAXCOMPAT
    }

    public enum RtcpMuxPolicy {
        NEGOTIATE, REQUIRE
    }

    public enum ContinualGatheringPolicy {
        GATHER_ONCE, GATHER_CONTINUALLY
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public int iceConnectionReceivingTimeout = -1;
        public int iceBackupCandidatePairPingInterval = -1;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private final RTCConfiguration configuration;
    private final Observer observer;
    private final Executor signalingThread;

    private final List<MediaStream> localStreams = new ArrayList<>();
    private final Map<String, MediaStream> remoteStreams = new LinkedHashMap<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();

    private final long sessionId = RANDOM.nextLong() & Long.MAX_VALUE;
    private final String iceUfrag = randomHex(4);
    private final String icePwd = randomHex(12);
    /**
     * This is random hex, not the digest of a DTLS certificate as in WebRTC, and no DTLS runs
     * here.
     */
    private final String fingerprint = fingerprintOf(randomHex(32));
    private final int candidatePort = 49152 + RANDOM.nextInt(16384);
    private int sessionVersion = 1;

    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceConnectionState = IceConnectionState.NEW;
    private IceGatheringState iceGatheringState = IceGatheringState.NEW;
    private boolean audioPlayout = true;
    private boolean audioRecording = true;

    PeerConnection(RTCConfiguration configuration, Observer observer, Executor signalingThread) {
        this.configuration = configuration;
        this.observer = observer;
        this.signalingThread = signalingThread;
    }

    public synchronized SessionDescription getLocalDescription() {
        return localDescription;
    }

    public synchronized void createOffer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        if (signalingState == SignalingState.CLOSED) {
            post(() -> sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed."));
            return;
        }
        // The constraints are ignored, so offerToReceiveAudio or offerToReceiveVideo add no
        // receive-only sections as they would in WebRTC.
        final SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, buildSdp("actpass"));
        post(() -> sdpObserver.onCreateSuccess(offer));
    }

    public synchronized void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        // Only HAVE_REMOTE_OFFER is accepted here. WebRTC also answers in HAVE_LOCAL_PRANSWER, and
        // its error text differs.
        if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
            final String state = signalingState.name();
            post(() -> sdpObserver.onCreateFailure("CreateAnswer called in wrong state: " + state));
            return;
        }
        final SessionDescription answer = new SessionDescription(SessionDescription.Type.ANSWER, buildSdp("active"));
        post(() -> sdpObserver.onCreateSuccess(answer));
    }

    public synchronized void setLocalDescription(final SdpObserver sdpObserver, SessionDescription description) {
        SignalingState next;
        if (description.type == SessionDescription.Type.OFFER) {
            next = (signalingState == SignalingState.STABLE || signalingState == SignalingState.HAVE_LOCAL_OFFER)
                    ? SignalingState.HAVE_LOCAL_OFFER : null;
        } else {
            // A PRANSWER also takes this branch and leads to STABLE. WebRTC moves to
            // HAVE_LOCAL_PRANSWER instead.
            next = signalingState == SignalingState.HAVE_REMOTE_OFFER ? SignalingState.STABLE : null;
        }
        if (next == null) {
            final String error = "Failed to set local " + description.type + " sdp: Called in wrong state: " + signalingState;
            post(() -> sdpObserver.onSetFailure(error));
            return;
        }
        // The text is not parsed, so any string is accepted. WebRTC fails the set through
        // onSetFailure on SDP it cannot parse.
        localDescription = description;
        changeSignalingState(next);
        post(sdpObserver::onSetSuccess);
        if (iceGatheringState == IceGatheringState.NEW) {
            gatherCandidates(description.description);
        }
        connectWhenNegotiated();
    }

    public synchronized void setRemoteDescription(final SdpObserver sdpObserver, SessionDescription description) {
        SignalingState next;
        if (description.type == SessionDescription.Type.OFFER) {
            next = (signalingState == SignalingState.STABLE || signalingState == SignalingState.HAVE_REMOTE_OFFER)
                    ? SignalingState.HAVE_REMOTE_OFFER : null;
        } else {
            // A remote PRANSWER also takes this branch and leads to STABLE. WebRTC moves to
            // HAVE_REMOTE_PRANSWER instead.
            next = signalingState == SignalingState.HAVE_LOCAL_OFFER ? SignalingState.STABLE : null;
        }
        if (next == null) {
            final String error = "Failed to set remote " + description.type + " sdp: Called in wrong state: " + signalingState;
            post(() -> sdpObserver.onSetFailure(error));
            return;
        }
        remoteDescription = description;
        changeSignalingState(next);
        updateRemoteStreams(description.description);
        post(sdpObserver::onSetSuccess);
        connectWhenNegotiated();
    }

    /**
     * The playout flag, and the recording flag below, are only stored. WebRTC starts or stops the
     * audio device's playout or recording.
     */
    public synchronized void setAudioPlayout(boolean playout) {
        audioPlayout = playout;
    }

    public synchronized void setAudioRecording(boolean recording) {
        audioRecording = recording;
    }

    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null || signalingState == SignalingState.CLOSED) {
            return false;
        }
        remoteCandidates.add(candidate);
        return true;
    }

    public synchronized boolean removeIceCandidates(IceCandidate[] candidates) {
        boolean removed = false;
        for (IceCandidate candidate : candidates) {
            for (int i = remoteCandidates.size() - 1; i >= 0; i--) {
                IceCandidate known = remoteCandidates.get(i);
                if (known.sdpMLineIndex == candidate.sdpMLineIndex && known.sdp.equals(candidate.sdp)) {
                    remoteCandidates.remove(i);
                    removed = true;
                }
            }
        }
        return removed;
    }

    public synchronized boolean addStream(MediaStream stream) {
        if (signalingState == SignalingState.CLOSED || localStreams.contains(stream)) {
            return false;
        }
        localStreams.add(stream);
        post(observer::onRenegotiationNeeded);
        return true;
    }

    public synchronized void removeStream(MediaStream stream) {
        if (localStreams.remove(stream)) {
            post(observer::onRenegotiationNeeded);
        }
    }

    public synchronized void close() {
        if (signalingState == SignalingState.CLOSED) {
            return;
        }
        changeSignalingState(SignalingState.CLOSED);
        changeIceConnectionState(IceConnectionState.CLOSED);
    }

    private void post(Runnable callback) {
        signalingThread.execute(callback);
    }

    private void changeSignalingState(final SignalingState state) {
        if (signalingState != state) {
            signalingState = state;
            post(() -> observer.onSignalingChange(state));
        }
    }

    private void changeIceConnectionState(final IceConnectionState state) {
        if (iceConnectionState != state) {
            iceConnectionState = state;
            post(() -> observer.onIceConnectionChange(state));
        }
    }

    /**
     * Remote candidates play no part here. In WebRTC, the connection is only reported after a
     * candidate pair passes its connectivity checks.
     */
    private void connectWhenNegotiated() {
        if (localDescription != null && remoteDescription != null && iceConnectionState == IceConnectionState.NEW) {
            changeIceConnectionState(IceConnectionState.CHECKING);
            post(() -> observer.onIceConnectionReceivingChange(true));
            changeIceConnectionState(IceConnectionState.CONNECTED);
        }
    }

    // One host candidate per media section of the local description.
    private void gatherCandidates(String sdp) {
        iceGatheringState = IceGatheringState.GATHERING;
        post(() -> observer.onIceGatheringChange(IceGatheringState.GATHERING));
        int index = -1;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                index++;
            } else if (line.startsWith("a=mid:")) {
                // Each section gets a loopback host candidate on the same port. WebRTC gathers
                // from the device's interfaces and from the configured ICE servers, which are
                // never read here.
                final IceCandidate candidate = new IceCandidate(line.substring("a=mid:".length()), index,
                        "candidate:" + (index + 1) + " 1 udp 2122260223 127.0.0.1 " + candidatePort
                                + " typ host generation 0 ufrag " + iceUfrag);
                post(() -> observer.onIceCandidate(candidate));
            }
        }
        if (configuration.continualGatheringPolicy == ContinualGatheringPolicy.GATHER_ONCE) {
            iceGatheringState = IceGatheringState.COMPLETE;
            post(() -> observer.onIceGatheringChange(IceGatheringState.COMPLETE));
        }
    }

    // The remote streams are those the description's a=msid lines name; streams no longer named are removed.
    private void updateRemoteStreams(String sdp) {
        Map<String, MediaStream> described = new LinkedHashMap<>();
        String kind = null;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                kind = line.substring(2, line.indexOf(' '));
            } else if (line.startsWith("a=msid:")) {
                String[] ids = line.substring("a=msid:".length()).split(" ");
                MediaStream stream = described.get(ids[0]);
                if (stream == null) {
                    stream = new MediaStream(ids[0]);
                    described.put(ids[0], stream);
                }
                if (MediaStreamTrack.AUDIO_TRACK_KIND.equals(kind)) {
                    stream.addTrack(new AudioTrack(ids[1]));
                } else {
                    stream.addTrack(new VideoTrack(ids[1]));
                }
            }
        }
        for (final MediaStream stream : new ArrayList<>(remoteStreams.values())) {
            if (!described.containsKey(stream.getId())) {
                remoteStreams.remove(stream.getId());
                post(() -> observer.onRemoveStream(stream));
            }
        }
        for (final MediaStream stream : described.values()) {
            if (!remoteStreams.containsKey(stream.getId())) {
                remoteStreams.put(stream.getId(), stream);
                // onAddTrack is never called. WebRTC also reports each new remote track through
                // it.
                post(() -> observer.onAddStream(stream));
            }
        }
    }

    // One media section per local track, each naming its stream and track in an a=msid line.
    private String buildSdp(String setupRole) {
        StringBuilder media = new StringBuilder();
        List<String> mids = new ArrayList<>();
        for (MediaStream stream : localStreams) {
            List<MediaStreamTrack> tracks = new ArrayList<>(stream.audioTracks);
            tracks.addAll(stream.videoTracks);
            for (MediaStreamTrack track : tracks) {
                String mid = String.valueOf(mids.size());
                mids.add(mid);
                boolean audio = MediaStreamTrack.AUDIO_TRACK_KIND.equals(track.kind());
                media.append("m=").append(track.kind()).append(" 9 UDP/TLS/RTP/SAVPF ").append(audio ? "111" : "96").append("\r\n")
                        .append("c=IN IP4 0.0.0.0\r\n")
                        .append("a=ice-ufrag:").append(iceUfrag).append("\r\n")
                        .append("a=ice-pwd:").append(icePwd).append("\r\n")
                        .append("a=fingerprint:sha-256 ").append(fingerprint).append("\r\n")
                        .append("a=setup:").append(setupRole).append("\r\n")
                        .append("a=mid:").append(mid).append("\r\n")
                        .append("a=sendrecv\r\n")
                        .append("a=rtcp-mux\r\n")
                        .append(audio ? "a=rtpmap:111 opus/48000/2\r\n" : "a=rtpmap:96 VP8/90000\r\n")
                        .append("a=msid:").append(stream.getId()).append(' ').append(track.id()).append("\r\n");
            }
        }
        StringBuilder sdp = new StringBuilder()
                .append("v=0\r\n")
                .append("o=- ").append(sessionId).append(' ').append(sessionVersion++).append(" IN IP4 127.0.0.1\r\n")
                .append("s=-\r\n")
                .append("t=0 0\r\n");
        if (!mids.isEmpty() && configuration.bundlePolicy != BundlePolicy.MAXCOMPAT) {
            sdp.append("a=group:BUNDLE ").append(String.join(" ", mids)).append("\r\n");
        }
        return sdp.append(media).toString();
    }

    private static String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        RANDOM.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    // "AB12..." -> "AB:12:..."
    private static String fingerprintOf(String hex) {
        List<String> pairs = new ArrayList<>();
        for (int i = 0; i < hex.length(); i += 2) {
            pairs.add(hex.substring(i, i + 2));
        }
        return String.join(":", pairs);
    }
}
