// Part of the stand-in for the messenger server (see MessengerServer): its in-memory state.
package server;

import app.typing.TypingProto;

import com.google.protobuf.ByteString;
import com.google.protobuf.BytesValue;

import im.dlg.core.network.parser.Update;
import im.dlg.runtime.bser.BserWriter;

import io.grpc.stub.StreamObserver;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The devices with their tokens and sessions, and each user's sequence counter. Every member
 * locks the state, so handlers that run under MessengerServer see it whole.
 */
public class ServerState {

    private final SecureRandom random = new SecureRandom();
    private final HashMap<String, Device> byToken = new HashMap<>();
    private final HashMap<Long, Device> byAuthId = new HashMap<>();
    private final HashMap<Integer, Integer> seqByUser = new HashMap<>();

    /**
     * A new device with a fresh random auth id and token.
     */
    public synchronized Device register(byte[] clientPk, long appId, String appTitle, String deviceTitle) {
        long authId = 0;
        while (authId == 0 || byAuthId.containsKey(authId)) {
            authId = random.nextLong();
        }
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        Device device = new Device(authId, token.toString(), clientPk, appId, appTitle, deviceTitle);
        byToken.put(device.getToken(), device);
        byAuthId.put(authId, device);
        System.out.println("[registration] device \"" + deviceTitle + "\" of app " + appId + " registered, auth id " + authId);
        return device;
    }

    /**
     * The device the token was issued to; null for an unknown token.
     */
    public synchronized Device device(String token) {
        return token == null ? null : byToken.get(token);
    }

    public synchronized Device deviceByAuthId(long authId) {
        return byAuthId.get(authId);
    }

    public synchronized List<Device> getDevices() {
        return new ArrayList<>(byToken.values());
    }

    public synchronized List<Device> devicesOf(int uid) {
        List<Device> res = new ArrayList<>();
        for (Device d : byToken.values()) {
            if (uid != 0 && d.getUid() == uid) {
                res.add(d);
            }
        }
        return res;
    }

    /**
     * The user's last sequence number; 0 before the first update.
     */
    public synchronized int getSeq(int uid) {
        Integer seq = seqByUser.get(uid);
        return seq == null ? 0 : seq;
    }

    /**
     * Gives the update the user's next sequence number and sends it, framed as the client reads
     * it (seq, state, update header, body), to each of the user's devices: at once on an open
     * sequence stream, else when the device opens one. Returns the number given.
     */
    public synchronized int pushSeq(int uid, int header, Update update) {
        return pushSeq(uid, null, header, update);
    }

    /**
     * As pushSeq, but the device except (the one whose request made the update, answered with
     * the number instead) does not get it.
     */
    public synchronized int pushSeq(int uid, Device except, int header, Update update) {
        int seq = getSeq(uid) + 1;
        seqByUser.put(uid, seq);
        byte[] frame;
        try {
            BserWriter state = new BserWriter();
            state.writeInt(1, seq);
            BserWriter writer = new BserWriter();
            writer.writeInt(1, seq);
            writer.writeBytes(2, state.toByteArray());
            writer.writeInt(3, header);
            writer.writeBytes(4, update.toByteArray());
            frame = writer.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        TypingProto.SeqUpdate box = TypingProto.SeqUpdate.newBuilder()
                .setObsoleteUpdate(BytesValue.newBuilder().setValue(ByteString.copyFrom(frame)))
                .build();
        for (Device d : devicesOf(uid)) {
            if (d == except) {
                continue;
            }
            if (d.seqStream != null) {
                d.seqStream.onNext(box);
            } else {
                d.queue.add(box);
            }
        }
        return seq;
    }

    /**
     * Sends the event to the user's devices whose weak stream is open (weak updates are not kept).
     */
    public synchronized void pushWeak(int uid, TypingProto.TypingEvent event) {
        for (Device d : devicesOf(uid)) {
            if (d.weakStream != null) {
                d.weakStream.onNext(event);
            }
        }
    }

    /**
     * Sends the event to every open weak stream that watches the peer.
     */
    public synchronized void pushWeakToWatchers(int peerType, int peerId, TypingProto.TypingEvent event) {
        for (Device d : byToken.values()) {
            if (d.weakStream != null && d.watches(peerType, peerId)) {
                d.weakStream.onNext(event);
            }
        }
    }

    /**
     * The device's sequence stream opened: what waited in its queue goes out first.
     */
    synchronized void openSeq(Device device, StreamObserver<TypingProto.SeqUpdate> stream) {
        device.seqStream = stream;
        while (!device.queue.isEmpty()) {
            stream.onNext(device.queue.poll());
        }
    }

    /**
     * The server ends the device's streams, as when its connection drops.
     */
    public synchronized void disconnect(Device device) {
        if (device.seqStream != null) {
            device.seqStream.onCompleted();
            device.seqStream = null;
        }
        if (device.weakStream != null) {
            device.weakStream.onCompleted();
            device.weakStream = null;
        }
    }

    synchronized void closeSeq(Device device, StreamObserver<TypingProto.SeqUpdate> stream) {
        if (device.seqStream == stream) {
            device.seqStream = null;
        }
    }

    synchronized void openWeak(Device device, StreamObserver<TypingProto.TypingEvent> stream) {
        device.weakStream = stream;
    }

    synchronized void closeWeak(Device device, StreamObserver<TypingProto.TypingEvent> stream) {
        if (device.weakStream == stream) {
            device.weakStream = null;
        }
    }
}
