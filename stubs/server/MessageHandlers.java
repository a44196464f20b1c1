// Part of the stand-in for the messenger server (see MessengerServer): the conversations' requests.
package server;

import im.dlg.core.api.ApiDialog;
import im.dlg.core.api.ApiPeerType;
import im.dlg.core.api.ApiTextMessage;
import im.dlg.core.api.OutPeer;
import im.dlg.core.api.rpc.RequestClearChat;
import im.dlg.core.api.rpc.RequestDeleteMessage;
import im.dlg.core.api.MessageReaction;
import im.dlg.core.api.rpc.RequestDownloadPart;
import im.dlg.core.api.rpc.RequestMessageReaction;
import im.dlg.core.api.rpc.RequestUploadPart;
import im.dlg.core.api.rpc.ResponseDownloadPart;
import im.dlg.core.api.rpc.ResponseUploadPart;
import im.dlg.core.api.rpc.RequestEditText;
import im.dlg.core.api.rpc.RequestFavouriteDialog;
import im.dlg.core.api.rpc.RequestLoadDialogs;
import im.dlg.core.api.rpc.RequestLoadHistory;
import im.dlg.core.api.rpc.RequestMessageAction;
import im.dlg.core.api.rpc.RequestMessageRead;
import im.dlg.core.api.rpc.RequestUnfavouriteDialog;
import im.dlg.core.api.rpc.RequestUpdateMessage;
import im.dlg.core.api.rpc.ResponseLoadDialogs;
import im.dlg.core.api.rpc.ResponseLoadHistory;
import im.dlg.core.api.updates.FavouriteUpdate;
import im.dlg.core.api.updates.MessageUpdate;
import im.dlg.core.api.updates.UpdateChatClear;
import im.dlg.core.api.updates.UpdateMessageContentChanged;
import im.dlg.core.api.updates.UpdateMessageDelete;
import im.dlg.core.api.updates.UpdateMessageRead;
import im.dlg.core.api.updates.UpdateMessageReadByPeer;
import im.dlg.core.api.updates.UpdateReactionsChanged;
import im.dlg.core.rpc.BusAckResponse;
import im.dlg.core.rpc.ReactionsResponse;
import im.dlg.core.rpc.SendMessage;
import im.dlg.core.rpc.Seq;
import im.dlg.core.rpc.SeqDate;
import im.dlg.core.rpc.SeqDateMid;
import im.dlg.runtime.bser.BserWriter;
import im.dlg.runtime.ids.MessageId;
import im.dlg.runtime.ids.UniqueId;

import io.grpc.Status;
import io.grpc.StatusException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sending (stored in its dialog with an id and date, then fanned out as a sequence update to each
 * member's sessions but the sending one, which gets the answer), history and chat list pages,
 * reads, edits, reactions, deletions, clears, favourites, interactive actions, and file uploads
 * and downloads. Every change reaches the members as sequence updates; the answer to the one who
 * made it carries the sequence number his own copy got.
 */
public class MessageHandlers {

    public static void install(MessengerServer server) {
        ServerState state = server.getState();
        Chats chats = server.getChats();

        server.on(SendMessage.class, (device, request) -> {
            int uid = signedIn(device);
            Chats.Dialog dialog = dialog(server, uid, request.getPeer());
            MessageUpdate.References refs = MessageUpdate.References.NONE;
            if (request.getReply() != null) {
                refs = new MessageUpdate.References.Reply(new MessageUpdate.ReferencedMessages(request.getReply().getMids()));
            } else if (request.getForward() != null) {
                // the forwarded messages go along, so a member of another dialog sees them too
                List<MessageUpdate> originals = new ArrayList<>();
                for (UniqueId mid : request.getForward().getMids()) {
                    Chats.Dialog from = chats.dialogOf(mid);
                    if (from != null && from.visibleTo(uid).contains(chats.find(mid))) {
                        originals.add(from.toUpdate(chats.find(mid), uid));
                    }
                }
                refs = new MessageUpdate.References.Forward(new MessageUpdate.ReferencedMessages(request.getForward().getMids(), originals));
            }
            Chats.StoredMessage m = chats.add(dialog, uid, request.getMessage().toByteArray(), refs);
            String text = textOf(m.message);
            if (text != null) {
                server.getPeople().indexMessage(request.getPeer().getType().getValue(), request.getPeer().getId(), uid,
                        request.getRid(), m.date, text);
            }
            int seq = 0;
            for (int member : dialog.getMembers()) {
                int s = state.pushSeq(member, device, 4017, dialog.toUpdate(m, member));
                if (member == uid) {
                    seq = s;
                }
            }
            return new SeqDateMid(seq, seqState(seq), m.date, new MessageId(m.mid.toByteArray()));
        });

        server.on(RequestLoadHistory.class, (device, request) -> {
            int uid = signedIn(device);
            Chats.Dialog dialog = dialog(server, uid, request.getPeer());
            List<Chats.StoredMessage> visible = dialog.visibleTo(uid);
            List<MessageUpdate> page = new ArrayList<>();
            if (request.isForward()) {
                for (Chats.StoredMessage m : visible) {
                    if (m.date > request.getDate() && page.size() < request.getLimit()) {
                        page.add(dialog.toUpdate(m, uid));
                    }
                }
            } else {
                for (int i = visible.size() - 1; i >= 0; i--) {
                    Chats.StoredMessage m = visible.get(i);
                    if ((request.getDate() == 0 || m.date < request.getDate()) && page.size() < request.getLimit()) {
                        page.add(dialog.toUpdate(m, uid));
                    }
                }
            }
            return new ResponseLoadHistory(page);
        });

        server.on(RequestLoadDialogs.class, (device, request) -> {
            int uid = signedIn(device);
            List<Chats.Dialog> own = chats.dialogsOf(uid);
            List<Chats.StoredMessage> tops = new ArrayList<>();
            for (Chats.Dialog d : own) {
                List<Chats.StoredMessage> visible = d.visibleTo(uid);
                tops.add(visible.get(visible.size() - 1));
            }
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < own.size(); i++) {
                order.add(i);
            }
            order.sort((a, b) -> Long.compare(tops.get(b).date, tops.get(a).date));
            List<ApiDialog> page = new ArrayList<>();
            for (int i : order) {
                Chats.StoredMessage top = tops.get(i);
                if ((request.getDate() == 0 || top.date < request.getDate()) && page.size() < request.getLimit()) {
                    Chats.Dialog d = own.get(i);
                    page.add(new ApiDialog(d.peerFor(uid), d.unreadCount(uid), d.toUpdate(top, uid),
                            d.favouriteOf.contains(uid)));
                }
            }
            return new ResponseLoadDialogs(page);
        });

        server.on(RequestMessageRead.class, (device, request) -> {
            int uid = signedIn(device);
            Chats.Dialog dialog = dialog(server, uid, request.getPeer());
            long date = request.getMessageMax() == null ? chats.nextDate() : request.getMessageMax();
            if (date > dialog.readDate(uid)) {
                dialog.readDates.put(uid, date);
            }
            int seq = 0;
            for (int member : dialog.getMembers()) {
                if (member == uid) {
                    seq = state.pushSeq(uid, 4019, new UpdateMessageRead(dialog.peerFor(uid), date));
                } else {
                    state.pushSeq(member, 4030, new UpdateMessageReadByPeer(dialog.peerFor(member), date));
                }
            }
            return new Seq(seq, seqState(seq));
        });

        server.on(RequestEditText.class, (device, request) ->
                edit(state, chats, signedIn(device), request.getMid(), request.getText()));

        server.on(RequestUpdateMessage.class, (device, request) ->
                edit(state, chats, signedIn(device), request.getMid(), request.getMessage().getText()));

        server.on(RequestDeleteMessage.class, (device, request) -> {
            int uid = signedIn(device);
            Chats.Dialog dialog = dialog(server, uid, request.getPeer());
            List<UniqueId> mids = new ArrayList<>();
            for (UniqueId mid : request.getMids()) {
                Chats.StoredMessage m = chats.find(mid);
                if (m == null || chats.dialogOf(mid) != dialog) {
                    continue;
                }
                if (!request.isForMe() && m.sender != uid) {
                    throw Status.PERMISSION_DENIED.withDescription("not your message").asException();
                }
                mids.add(mid);
            }
            int seq = 0;
            if (request.isForMe()) {
                for (UniqueId mid : mids) {
                    chats.find(mid).hiddenFor.add(uid);
                }
                seq = state.pushSeq(uid, 4021, new UpdateMessageDelete(dialog.peerFor(uid), mids));
            } else {
                for (UniqueId mid : mids) {
                    chats.remove(mid);
                }
                for (int member : dialog.getMembers()) {
                    int s = state.pushSeq(member, 4021, new UpdateMessageDelete(dialog.peerFor(member), mids));
                    if (member == uid) {
                        seq = s;
                    }
                }
            }
            return new Seq(seq, seqState(seq));
        });

        server.on(RequestClearChat.class, (device, request) -> {
            int uid = signedIn(device);
            Chats.Dialog dialog = dialog(server, uid, request.getPeer());
            for (Chats.StoredMessage m : dialog.messages) {
                m.hiddenFor.add(uid);
            }
            int seq = state.pushSeq(uid, 4022, new UpdateChatClear(dialog.peerFor(uid)));
            return new Seq(seq, seqState(seq));
        });

        server.on(RequestFavouriteDialog.class, (device, request) ->
                favourite(server, signedIn(device), request.getPeer(), true));

        server.on(RequestUnfavouriteDialog.class, (device, request) ->
                favourite(server, signedIn(device), request.getPeer(), false));

        server.on(RequestMessageReaction.class, (device, request) -> {
            int uid = signedIn(device);
            Chats.Dialog dialog = dialog(server, uid, request.getPeer());
            Chats.StoredMessage m = chats.find(request.getMid());
            if (m == null || chats.dialogOf(request.getMid()) != dialog) {
                throw Status.NOT_FOUND.withDescription("MESSAGE_NOT_FOUND").asException();
            }
            java.util.LinkedHashSet<Integer> users = m.reactions.get(request.getCode());
            if (request.isSet()) {
                if (users == null) {
                    users = new java.util.LinkedHashSet<>();
                    m.reactions.put(request.getCode(), users);
                }
                users.add(uid);
            } else if (users != null) {
                users.remove(uid);
                if (users.isEmpty()) {
                    m.reactions.remove(request.getCode());
                }
            }
            List<MessageReaction> reactions = new ArrayList<>();
            for (java.util.Map.Entry<String, java.util.LinkedHashSet<Integer>> e : m.reactions.entrySet()) {
                reactions.add(new MessageReaction(e.getKey(), new ArrayList<>(e.getValue())));
            }
            int seq = 0;
            for (int member : dialog.getMembers()) {
                int s = state.pushSeq(member, 4037, new UpdateReactionsChanged(dialog.peerFor(member), m.mid, reactions));
                if (member == uid) {
                    seq = s;
                }
            }
            return new ReactionsResponse(seq, seqState(seq), reactions);
        });

        server.on(RequestUploadPart.class, (device, request) -> {
            signedIn(device);
            long[] file = chats.uploadPart(device.getAuthId(), request.getUploadId(), request.getData(),
                    request.getFileName());
            return file == null ? new ResponseUploadPart(0, 0) : new ResponseUploadPart(file[0], file[1]);
        });

        server.on(RequestDownloadPart.class, (device, request) -> {
            signedIn(device);
            byte[] file = chats.file(request.getFileId(), request.getAccessHash());
            if (file == null) {
                throw Status.NOT_FOUND.withDescription("FILE_NOT_FOUND").asException();
            }
            int from = Math.min(Math.max(request.getOffset(), 0), file.length);
            int to = Math.min(file.length, from + Math.max(request.getLimit(), 0));
            return new ResponseDownloadPart(java.util.Arrays.copyOfRange(file, from, to), file.length);
        });

        server.on(RequestMessageAction.class, (device, request) -> {
            int uid = signedIn(device);
            if (chats.find(request.getMid()) == null) {
                throw Status.NOT_FOUND.withDescription("MESSAGE_NOT_FOUND").asException();
            }
            chats.getActions().add(new String[]{String.valueOf(uid), request.getMid().toString(),
                    request.getAction(), request.getValue()});
            return new BusAckResponse();
        });
    }

    /**
     * The text of the sender's message mid becomes text; each member gets the changed content.
     */
    private static SeqDate edit(ServerState state, Chats chats, int uid, UniqueId mid, String text) throws StatusException {
        Chats.StoredMessage m = chats.find(mid);
        if (m == null) {
            throw Status.NOT_FOUND.withDescription("MESSAGE_NOT_FOUND").asException();
        }
        if (m.sender != uid) {
            throw Status.PERMISSION_DENIED.withDescription("not your message").asException();
        }
        m.message = new ApiTextMessage(text).toByteArray();
        Chats.Dialog dialog = chats.dialogOf(mid);
        long date = chats.nextDate();
        int seq = 0;
        for (int member : dialog.getMembers()) {
            try {
                int s = state.pushSeq(member, 4031, new UpdateMessageContentChanged(dialog.peerFor(member), mid, date,
                        im.dlg.core.api.Message.fromBytes(m.message)));
                if (member == uid) {
                    seq = s;
                }
            } catch (IOException e) {
                throw Status.INTERNAL.withCause(e).asException();
            }
        }
        return new SeqDate(seq, seqState(seq), date);
    }

    private static Seq favourite(MessengerServer server, int uid, OutPeer peer, boolean favourite)
            throws StatusException {
        ServerState state = server.getState();
        Chats.Dialog dialog = dialog(server, uid, peer);
        if (favourite) {
            dialog.favouriteOf.add(uid);
        } else {
            dialog.favouriteOf.remove(uid);
        }
        int seq = state.pushSeq(uid, 4025, new FavouriteUpdate(dialog.peerFor(uid), favourite));
        return new Seq(seq, seqState(seq));
    }

    private static int signedIn(Device device) throws StatusException {
        if (device.getUid() == 0) {
            throw Status.UNAUTHENTICATED.withDescription("USER_NOT_AUTHORIZED").asException();
        }
        return device.getUid();
    }

    /**
     * The user's dialog with the peer: a private one with a known user (one with an account or a
     * device), or a group he is a member of. Any other peer is refused.
     */
    private static Chats.Dialog dialog(MessengerServer server, int uid, OutPeer peer) throws StatusException {
        if (peer != null && peer.getType() == ApiPeerType.PRIVATE && (server.getAuth().account(peer.getId()) != null
                || !server.getState().devicesOf(peer.getId()).isEmpty())) {
            return server.getChats().privateDialog(uid, peer.getId());
        }
        if (peer != null && peer.getType() == ApiPeerType.GROUP) {
            PeopleHandlers.GroupRec group = server.getPeople().group(peer.getId());
            if (group != null && group.members.containsKey(uid)) {
                return server.getChats().groupDialog(group);
            }
        }
        throw Status.NOT_FOUND.withDescription("PEER_NOT_FOUND").asException();
    }

    /**
     * The text of a text message's bytes; null for any other content.
     */
    static String textOf(byte[] message) {
        try {
            return im.dlg.runtime.bser.BserParser.parse(new ApiTextMessage(), message).getText();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The state bytes that go with a sequence number, as ServerState.pushSeq frames them.
     */
    static byte[] seqState(int seq) {
        try {
            BserWriter writer = new BserWriter();
            writer.writeInt(1, seq);
            return writer.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
