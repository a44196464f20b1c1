// Part of the stand-in for the messenger server (see MessengerServer): one registered device.
package server;

import app.typing.TypingProto;

import io.grpc.stub.StreamObserver;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A registered device: the token it was given and, once it has opened its update streams, its
 * session. Sequence updates for it wait in the queue while its sequence stream is closed.
 */
public class Device {

    private final long authId;
    private final String token;
    private final byte[] clientPk;
    private final long appId;
    private final String appTitle;
    private final String deviceTitle;
    private int uid;
    private long pushProjectId;
    private String pushToken;
    private final List<String[]> events = new ArrayList<>();

    StreamObserver<TypingProto.SeqUpdate> seqStream;
    StreamObserver<TypingProto.TypingEvent> weakStream;
    final ArrayDeque<TypingProto.SeqUpdate> queue = new ArrayDeque<>();
    final Set<String> watched = new HashSet<>();
    boolean flag;

    Device(long authId, String token, byte[] clientPk, long appId, String appTitle, String deviceTitle) {
        this.authId = authId;
        this.token = token;
        this.clientPk = clientPk;
        this.appId = appId;
        this.appTitle = appTitle;
        this.deviceTitle = deviceTitle;
    }

    public long getAuthId() {
        return authId;
    }

    public String getToken() {
        return token;
    }

    public byte[] getClientPk() {
        return clientPk;
    }

    public long getAppId() {
        return appId;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getDeviceTitle() {
        return deviceTitle;
    }

    /**
     * The user signed in on this device; 0 while nobody is.
     */
    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public long getPushProjectId() {
        return pushProjectId;
    }

    public String getPushToken() {
        return pushToken;
    }

    void setPush(long projectId, String token) {
        this.pushProjectId = projectId;
        this.pushToken = token;
    }

    /**
     * The events the device reported, each as {name, payload}.
     */
    public List<String[]> getEvents() {
        return events;
    }

    /**
     * True while the device watches the peer (type and id as the weak stream names them).
     */
    public boolean watches(int peerType, int peerId) {
        return watched.contains(peerType + ":" + peerId);
    }

    public boolean isSeqStreamOpen() {
        return seqStream != null;
    }

    public boolean isWeakStreamOpen() {
        return weakStream != null;
    }
}
