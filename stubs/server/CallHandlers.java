// Part of the stand-in for the messenger server (see MessengerServer): the calls' requests.
package server;

import im.dlg.core.api.ApiCall;
import im.dlg.core.api.ApiGroupPeer;
import im.dlg.core.api.ApiPeerType;
import im.dlg.core.api.ApiUserPeer;
import im.dlg.core.api.OutPeer;
import im.dlg.core.api.rpc.RequestLoadCallHistory;
import im.dlg.core.rpc.LoadCalls;

import io.grpc.Status;
import io.grpc.StatusException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The call records (one per call, newest last) and the call history pages made of them: a user
 * sees the calls he started or was called in, newest first, with the users they name; the offset is
 * the count already sent.
 */
public class CallHandlers {

    private final List<ApiCall> records = new ArrayList<>();
    private long nextCallId = 1;

    public void install(MessengerServer server) {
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
