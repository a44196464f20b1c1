// Part of the stand-in for the messenger server (see MessengerServer): the calls' requests.
package server;

import app.typing.TypingProto;

import com.google.protobuf.ByteString;
import com.google.protobuf.Int32Value;
import com.google.protobuf.Int64Value;

import im.dlg.core.api.ApiCall;
import im.dlg.core.api.CompleteSignal;
import im.dlg.core.api.IceServersSignal;
import im.dlg.core.api.OfferRequestSignal;
import im.dlg.core.api.PeerSettings;
import im.dlg.core.api.PeerState;
import im.dlg.core.api.RejectReason;
import im.dlg.core.api.SessionReadySignal;
import im.dlg.core.api.SettingsSignal;
import im.dlg.core.api.SetupSignal;
import im.dlg.core.api.rpc.CallEventBusResponse;
import im.dlg.core.api.rpc.RequestCreateCall;
import im.dlg.core.api.rpc.RequestRejectCall;
import im.dlg.core.rpc.BusAckResponse;
import im.dlg.core.rpc.JoinBusRequest;
import im.dlg.core.rpc.JoinBusResponse;
import im.dlg.core.rpc.LeaveBusRequest;
import im.dlg.core.rpc.SendDataRequest;
import im.dlg.core.api.ApiGroupPeer;
import im.dlg.core.api.ApiPeerType;
import im.dlg.core.api.ApiUserPeer;
import im.dlg.core.api.OutPeer;
import im.dlg.core.api.rpc.RequestLoadCallHistory;
import im.dlg.core.rpc.LoadCalls;

import io.grpc.Status;
import io.grpc.StatusException;

import proto.ObsoleteProto;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The calls between two users (or a group's members) and their records. Creating a call rings the callee's devices (the
 * incoming-call weak update) until one of them answers by joining the call's event bus, the callee
 * declines it, or the ringing times out. On the bus the server is the call's master device (id 0): it
 * sets each joining device up and introduces it to the devices already there; once the call is
 * answered, it connects each joining device with each of those: both get the ICE servers, the one
 * already there is asked for the offer, and both are told the media is complete once both report
 * their session with the other ready. What a device sends another is relayed to it, and the settings
 * a device reports (what it sends: audio, video) go to the other devices. A device leaving the bus is
 * told to the others; once fewer than two are left, the call ends for all. An ended call becomes a
 * record; the call history pages are made of the records: a user sees the calls
 * he started or was called in, newest first, with the users they name; the offset is the count
 * already sent.
 */
public class CallHandlers {

    private static final long MASTER = 0;

    private final List<ApiCall> records = new ArrayList<>();
    private long nextCallId = 1;
    private final Map<Long, Call> calls = new HashMap<>();
    private final Map<String, Call> byBus = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "CallHandlers");
        thread.setDaemon(true);
        return thread;
    });
    private long ringTimeout = 45000;
    private ServerState state;

    /**
     * A running call: its users, the devices on its bus (by bus device id, the device's auth id) and
     * what they reported.
     */
    static class Call {
        final long id;
        final String busId;
        final int caller;
        final int callee;
        int group; // a group's call: its id (0 for a call between two users)
        final Set<Integer> invited = new HashSet<>(); // the users rung: the callee, or the group's other members
        final long date = System.currentTimeMillis();
        boolean answered;
        long answerDate;
        final Map<Long, Device> members = new LinkedHashMap<>();
        final Map<Long, PeerSettings> settings = new HashMap<>();
        final Set<List<Long>> ready = new HashSet<>(); // the pairs (device, its peer) whose session the device reported ready
        ScheduledFuture<?> ringing;

        Call(long id, String busId, int caller, int callee) {
            this.id = id;
            this.busId = busId;
            this.caller = caller;
            this.callee = callee;
        }
    }

    /**
     * How long a call rings at most before it ends unanswered (the caller's timeout, if shorter, wins).
     */
    public void setRingTimeout(long millis) {
        ringTimeout = millis;
    }

    /**
     * What the user's device on the call's bus last reported it sends; null if nothing yet.
     */
    public synchronized PeerSettings settingsOf(long callId, int uid) {
        Call call = calls.get(callId);
        if (call != null) {
            for (Map.Entry<Long, Device> member : call.members.entrySet()) {
                if (member.getValue().getUid() == uid) {
                    return call.settings.get(member.getKey());
                }
            }
        }
        return null;
    }

    /**
     * The ids of the calls running now.
     */
    public synchronized List<Long> activeCalls() {
        return new ArrayList<>(calls.keySet());
    }

    /**
     * The records of the calls that ended, oldest first.
     */
    public synchronized List<ApiCall> getRecords() {
        return Collections.unmodifiableList(new ArrayList<>(records));
    }

    public void install(MessengerServer server) {
        state = server.getState();
        server.on(RequestCreateCall.class, (device, request) -> {
            int caller = signedIn(device);
            PeopleHandlers.GroupRec groupRec = request.getPeer().getType() == ApiPeerType.GROUP
                    ? server.getPeople().group(request.getPeer().getId()) : null;
            if (request.getPeer().getType() != ApiPeerType.PRIVATE && (groupRec == null || !groupRec.members.containsKey(caller))) {
                throw Status.INVALID_ARGUMENT.withDescription("PEER_NOT_SUPPORTED").asException();
            }
            Call call;
            synchronized (this) {
                long id = nextCallId++;
                call = new Call(id, "call" + id + "_" + Long.toHexString(random.nextLong()), caller,
                        groupRec == null ? request.getPeer().getId() : 0);
                if (groupRec != null) {
                    call.group = groupRec.id;
                    call.invited.addAll(groupRec.members.keySet());
                    call.invited.remove(caller);
                } else {
                    call.invited.add(call.callee);
                }
                calls.put(id, call);
                byBus.put(call.busId, call);
            }
            long timeout = request.getTimeout() > 0 ? Math.min(request.getTimeout(), ringTimeout) : ringTimeout;
            call.ringing = timer.schedule(() -> {
                synchronized (state) {
                    dispose(call, ObsoleteProto.Updates.CallDisposed.DisposalReason.OBSOLETE_DISPOSAL_REASON_ANSWER_TIMEOUT);
                }
            }, timeout, TimeUnit.MILLISECONDS);
            ObsoleteProto.PeerRef from = ObsoleteProto.PeerRef.newBuilder()
                    .setType(call.group != 0 ? ObsoleteProto.PeerRef.Type.OBSOLETE_PEERTYPE_GROUP : ObsoleteProto.PeerRef.Type.OBSOLETE_PEERTYPE_PRIVATE)
                    .setId(call.group != 0 ? call.group : caller)
                    .build();
            for (int invited : call.invited) state.pushWeak(invited, event().setIncomingCall(ObsoleteProto.Updates.IncomingCall.newBuilder()
                    .setCallId(call.id)
                    .setEventBusId(call.busId)
                    .setPeer(from)
                    .setOutPeer(ObsoleteProto.OutPeerRef.newBuilder().setPeer(from)))
                    .build());
            return new CallEventBusResponse(call.id, call.busId);
        });
        server.on(RequestRejectCall.class, (device, request) -> {
            signedIn(device);
            Call call;
            synchronized (this) {
                call = calls.get(request.getCallId());
            }
            if (call != null && !call.answered && call.group == 0 && device.getUid() == call.callee) {
                dispose(call, request.getReason() == RejectReason.BUSY
                        ? ObsoleteProto.Updates.CallDisposed.DisposalReason.OBSOLETE_DISPOSAL_REASON_BUSY
                        : ObsoleteProto.Updates.CallDisposed.DisposalReason.OBSOLETE_DISPOSAL_REASON_REJECTED);
            }
            return new BusAckResponse();
        });
        server.on(JoinBusRequest.class, (device, request) -> {
            int uid = signedIn(device);
            Call call = callOf(request.getBusId());
            long id = device.getAuthId();
            if (uid != call.caller && !call.invited.contains(uid)) {
                throw Status.PERMISSION_DENIED.withDescription("NOT_IN_CALL").asException();
            }
            if (call.members.containsKey(id)) {
                return new JoinBusResponse(id);
            }
            if (call.invited.contains(uid) && !call.answered) {
                call.answered = true;
                call.answerDate = System.currentTimeMillis();
                call.ringing.cancel(false);
                TypingProto.TypingEvent handled = event().setCallHandled(ObsoleteProto.Updates.CallHandled.newBuilder()
                        .setCallId(call.id)).build();
                for (Device other : state.devicesOf(uid)) {
                    if (other != device) {
                        send(other, handled);
                    }
                }
            }
            signal(call, MASTER, device, new SetupSignal(2, null));
            for (Map.Entry<Long, Device> member : call.members.entrySet()) {
                send(member.getValue(), connected(call, device));
                send(device, connected(call, member.getValue()));
            }
            call.members.put(id, device);
            for (Device member : call.members.values()) {
                if (call.answered && member != device) {
                    signal(call, id, member, new IceServersSignal(new ArrayList<>()));
                    signal(call, member.getAuthId(), device, new IceServersSignal(new ArrayList<>()));
                    signal(call, id, member, new OfferRequestSignal(1));
                }
            }
            return new JoinBusResponse(id);
        });
        server.on(SendDataRequest.class, (device, request) -> {
            signedIn(device);
            Call call = callOf(request.getBusId());
            long from = device.getAuthId();
            if (!call.members.containsKey(from)) {
                throw Status.PERMISSION_DENIED.withDescription("NOT_ON_BUS").asException();
            }
            for (Long to : request.getDeviceIds()) {
                if (to == MASTER) {
                    toMaster(call, from, request.getData());
                } else if (call.members.containsKey(to)) {
                    send(call.members.get(to), message(call, device.getUid(), from, request.getData()));
                }
            }
            return new BusAckResponse();
        });
        server.on(LeaveBusRequest.class, (device, request) -> {
            signedIn(device);
            Call call;
            synchronized (this) {
                call = byBus.get(request.getBusId());
            }
            if (call != null && call.members.remove(device.getAuthId()) != null) {
                if (call.members.size() < 2) {
                    dispose(call, ObsoleteProto.Updates.CallDisposed.DisposalReason.OBSOLETE_DISPOSAL_REASON_ENDED);
                }
                for (Device member : call.members.values()) {
                    send(member, disconnected(call, device));
                }
            }
            return new BusAckResponse();
        });
        server.on(RequestLoadCallHistory.class, (device, request) -> {
            int uid = signedIn(device);
            List<ApiCall> mine = new ArrayList<>();
            synchronized (this) {
                for (int i = records.size() - 1; i >= 0; i--) {
                    if (involves(records.get(i), uid)) {
                        mine.add(records.get(i));
                    }
                }
            }
            int from = request.getOffset() == null ? 0 : ByteBuffer.wrap(request.getOffset()).getInt();
            int to = Math.min(mine.size(), from + request.getLimit());
            List<ApiCall> page = new ArrayList<>(mine.subList(Math.min(from, to), to));
            List<ApiUserPeer> users = new ArrayList<>();
            List<ApiGroupPeer> groups = new ArrayList<>();
            for (ApiCall call : page) {
                for (OutPeer peer : new OutPeer[]{call.getInitiator(), call.getRecipient()}) {
                    if (peer.getType() == ApiPeerType.PRIVATE) {
                        users.add(new ApiUserPeer(peer.getId()));
                    }
                }
            }
            return new LoadCalls(page, users, groups, ByteBuffer.allocate(4).putInt(to).array());
        });
    }

    // What a device sends the master: its settings (kept, and passed on to the other devices) and its
    // session with another device being ready (once both devices of the pair report it, the media between them is complete)
    private void toMaster(Call call, long from, byte[] data) throws StatusException {
        PeerState signal;
        try {
            signal = PeerState.parse(data);
        } catch (IOException e) {
            throw Status.INVALID_ARGUMENT.withDescription("cannot decode the signal").withCause(e).asException();
        }
        Device sender = call.members.get(from);
        if (signal instanceof SettingsSignal) {
            call.settings.put(from, ((SettingsSignal) signal).getSettings());
            for (Map.Entry<Long, Device> member : call.members.entrySet()) {
                if (member.getKey() != from) {
                    send(member.getValue(), message(call, sender.getUid(), from, data));
                }
            }
        } else if (signal instanceof SessionReadySignal) {
            long peer = ((SessionReadySignal) signal).getDeviceId();
            call.ready.add(Arrays.asList(from, peer));
            if (call.ready.contains(Arrays.asList(peer, from)) && call.members.containsKey(peer)) {
                signal(call, peer, sender, new CompleteSignal());
                signal(call, from, call.members.get(peer), new CompleteSignal());
            }
        }
    }

    // Ends a running call: every device of its users is told why, the devices on its bus that the bus is
    // gone, and the call becomes a record
    private void dispose(Call call, ObsoleteProto.Updates.CallDisposed.DisposalReason reason) {
        synchronized (this) {
            if (calls.remove(call.id) == null) {
                return;
            }
            byBus.remove(call.busId);
        }
        call.ringing.cancel(false);
        boolean rejected = reason == ObsoleteProto.Updates.CallDisposed.DisposalReason.OBSOLETE_DISPOSAL_REASON_REJECTED;
        addRecord(new OutPeer(ApiPeerType.PRIVATE, call.caller, 0, null), call.group != 0
                ? new OutPeer(ApiPeerType.GROUP, call.group, 0, null) : new OutPeer(ApiPeerType.PRIVATE, call.callee, 0, null), call.date,
                call.answered ? System.currentTimeMillis() - call.answerDate : null, call.answered, rejected, null);
        TypingProto.TypingEvent disposed = event().setCallDisposed(ObsoleteProto.Updates.CallDisposed.newBuilder()
                .setCallId(call.id)
                .setReason(reason)).build();
        state.pushWeak(call.caller, disposed);
        for (int invited : call.invited) state.pushWeak(invited, disposed);
        TypingProto.TypingEvent busGone = event().setBusDisposed(ObsoleteProto.Updates.ObsoleteBusDisposed.newBuilder()
                .setBusId(call.busId)).build();
        for (Device member : call.members.values()) {
            send(member, busGone);
        }
        call.members.clear();
    }

    private Call callOf(String busId) throws StatusException {
        synchronized (this) {
            Call call = byBus.get(busId);
            if (call == null) {
                throw Status.NOT_FOUND.withDescription("BUS_NOT_FOUND").asException();
            }
            return call;
        }
    }

    // Sends the device a signal on the call's bus as coming from the device with the given bus id
    private void signal(Call call, long from, Device to, PeerState signal) throws StatusException {
        Device sender = call.members.get(from);
        try {
            send(to, message(call, sender != null ? sender.getUid() : 0, from, signal.buildContainer()));
        } catch (IOException e) {
            throw Status.INTERNAL.withCause(e).asException();
        }
    }

    private static TypingProto.TypingEvent message(Call call, int senderUid, long senderDevice, byte[] data) {
        return event().setBusMessage(ObsoleteProto.Updates.ObsoleteBusMessage.newBuilder()
                .setBusId(call.busId)
                .setSenderId(Int32Value.newBuilder().setValue(senderUid))
                .setSenderDeviceId(Int64Value.newBuilder().setValue(senderDevice))
                .setMessage(ByteString.copyFrom(data))).build();
    }

    private static TypingProto.TypingEvent connected(Call call, Device device) {
        return event().setBusDeviceConnected(ObsoleteProto.Updates.ObsoleteBusDeviceConnected.newBuilder()
                .setBusId(call.busId)
                .setUserId(Int32Value.newBuilder().setValue(device.getUid()))
                .setDeviceId(device.getAuthId())).build();
    }

    private static TypingProto.TypingEvent disconnected(Call call, Device device) {
        return event().setBusDeviceDisconnected(ObsoleteProto.Updates.ObsoleteBusDeviceDisconnected.newBuilder()
                .setBusId(call.busId)
                .setUserId(Int32Value.newBuilder().setValue(device.getUid()))
                .setDeviceId(device.getAuthId())).build();
    }

    private static TypingProto.TypingEvent.Builder event() {
        return TypingProto.TypingEvent.newBuilder().setTimestamp(System.currentTimeMillis());
    }

    private static void send(Device device, TypingProto.TypingEvent event) {
        if (device.weakStream != null) {
            device.weakStream.onNext(event);
        }
    }

    /**
     * Keeps the record of a call that ended; returns it.
     */
    public synchronized ApiCall addRecord(OutPeer initiator, OutPeer recipient, long date, Long duration,
                                          boolean answered, boolean rejected, String displayName) {
        ApiCall call = new ApiCall(nextCallId++, initiator, recipient, date, duration, answered, true, displayName, rejected);
        records.add(call);
        return call;
    }

    private static boolean involves(ApiCall call, int uid) {
        return isUser(call.getInitiator(), uid) || isUser(call.getRecipient(), uid);
    }

    private static boolean isUser(OutPeer peer, int uid) {
        return peer.getType() == ApiPeerType.PRIVATE && peer.getId() == uid;
    }

    private static int signedIn(Device device) throws StatusException {
        if (device.getUid() == 0) {
            throw Status.UNAUTHENTICATED.withDescription("USER_NOT_AUTHORIZED").asException();
        }
        return device.getUid();
    }
}
