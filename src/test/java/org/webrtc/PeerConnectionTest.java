package org.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PeerConnectionTest {

    @Test
    public void twoPeerConnectionsReachConnectedThroughOfferAndAnswer() throws Exception {
        PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        Peer a = new Peer(factory, "a");
        Peer b = new Peer(factory, "b");

        SessionDescription offer = a.create(true);
        a.set(true, offer);
        b.set(false, new SessionDescription(SessionDescription.Type.OFFER, offer.description));
        SessionDescription answer = b.create(false);
        b.set(true, answer);
        a.set(false, new SessionDescription(SessionDescription.Type.ANSWER, answer.description));

        assertTrue(a.connected.await(5, TimeUnit.SECONDS));
        assertTrue(b.connected.await(5, TimeUnit.SECONDS));
        assertFalse(a.candidates.isEmpty());
        assertTrue(b.connection.addIceCandidate(a.candidates.get(0)));
        assertEquals("b/a0", a.remoteStreams.get(0).audioTracks.get(0).id());
        assertEquals("a/a0", b.remoteStreams.get(0).audioTracks.get(0).id());
    }

    private static class Peer implements PeerConnection.Observer {
        final PeerConnection connection;
        final CountDownLatch connected = new CountDownLatch(1);
        final List<IceCandidate> candidates = Collections.synchronizedList(new ArrayList<>());
        final List<MediaStream> remoteStreams = Collections.synchronizedList(new ArrayList<>());

        Peer(PeerConnectionFactory factory, String name) {
            connection = factory.createPeerConnection(new PeerConnection.RTCConfiguration(Collections.emptyList()), this);
            MediaStream stream = factory.createLocalMediaStream(name);
            stream.addTrack(factory.createAudioTrack(name + "/a0", factory.createAudioSource(new MediaConstraints())));
            connection.addStream(stream);
        }

        SessionDescription create(boolean offer) throws Exception {
            Sdp sdp = new Sdp();
            if (offer) {
                connection.createOffer(sdp, new MediaConstraints());
            } else {
                connection.createAnswer(sdp, new MediaConstraints());
            }
            return sdp.created.get(5, TimeUnit.SECONDS);
        }

        void set(boolean local, SessionDescription description) throws Exception {
            Sdp sdp = new Sdp();
            if (local) {
                connection.setLocalDescription(sdp, description);
            } else {
                connection.setRemoteDescription(sdp, description);
            }
            sdp.set.get(5, TimeUnit.SECONDS);
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                connected.countDown();
            }
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            candidates.add(candidate);
        }

        @Override
        public void onAddStream(MediaStream stream) {
            remoteStreams.add(stream);
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    private static class Sdp implements SdpObserver {
        final CompletableFuture<SessionDescription> created = new CompletableFuture<>();
        final CompletableFuture<Void> set = new CompletableFuture<>();

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            created.complete(sdp);
        }

        @Override
        public void onSetSuccess() {
            set.complete(null);
        }

        @Override
        public void onCreateFailure(String error) {
            created.completeExceptionally(new IllegalStateException(error));
        }

        @Override
        public void onSetFailure(String error) {
            set.completeExceptionally(new IllegalStateException(error));
        }
    }
}
