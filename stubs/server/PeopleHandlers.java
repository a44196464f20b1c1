// Part of the stand-in for the messenger server (see MessengerServer): users' profiles, contacts, the
// phone-book import, blocked lists, groups and channels (members, permissions, invite links, short
// names), search over users, groups and message text, and discover.
package server;

import im.dlg.core.api.ApiGroup;
import im.dlg.core.api.ApiPeer;
import im.dlg.core.api.ApiPeerType;
import im.dlg.core.api.ApiUser;
import im.dlg.core.api.PeerSearchResult;
import im.dlg.core.api.MessageSearchResult;
import im.dlg.core.api.rpc.RequestCreateGroup;
import im.dlg.core.api.rpc.RequestDiscover;
import im.dlg.core.api.rpc.RequestEditGroup;
import im.dlg.core.api.rpc.RequestEditProfile;
import im.dlg.core.api.rpc.RequestGetInviteUrl;
import im.dlg.core.api.rpc.RequestImportContacts;
import im.dlg.core.api.rpc.RequestJoinGroup;
import im.dlg.core.api.rpc.RequestLoadBlockedUsers;
import im.dlg.core.api.rpc.RequestLoadContacts;
import im.dlg.core.api.rpc.RequestLoadGroups;
import im.dlg.core.api.rpc.RequestLoadUsers;
import im.dlg.core.api.rpc.RequestMessageSearch;
import im.dlg.core.api.rpc.RequestPeerSearch;
import im.dlg.core.api.rpc.RequestUnblockUser;
import im.dlg.core.api.rpc.ResponseGroups;
import im.dlg.core.api.rpc.ResponseUsers;
import im.dlg.core.api.updates.UpdateContactsAdded;
import im.dlg.core.api.updates.UpdateGroup;
import im.dlg.core.api.updates.UpdateUser;
import im.dlg.core.entity.Avatar;
import im.dlg.core.entity.GroupPermission;
import im.dlg.core.network.parser.Response;
import im.dlg.core.rpc.ImportContacts;
import im.dlg.core.rpc.InviteUrl;
import im.dlg.core.rpc.JoinGroup;
import im.dlg.core.rpc.LoadBlockedUsers;
import im.dlg.core.rpc.MessageSearchResponse;
import im.dlg.core.rpc.PeerSearch;
import im.dlg.core.rpc.ResolvePeer;
import im.dlg.core.rpc.ResolvePeerResponse;
import im.dlg.core.rpc.RevokeInviteUrl;
import im.dlg.core.rpc.SearchContacts;
import im.dlg.core.rpc.SearchContactsResponse;
import im.dlg.core.rpc.SetGroupShortname;
import im.dlg.runtime.bser.BserObject;
import im.dlg.runtime.bser.BserParser;
import im.dlg.runtime.bser.BserWriter;

import io.grpc.Status;
import io.grpc.StatusException;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * The accounts are those of AuthHandlers (name, phone, e-mail); this adds each user's nick and
 * about, contacts and blocked list, the groups, and the messages indexed for search. Every change
 * reaches the users concerned as a sequence update (UpdateUser, UpdateGroup, UpdateContactsAdded).
 */
public class PeopleHandlers {

    public static final String INVITE_PREFIX = "dlg://join?token=";

    /**
     * A group or channel.
     */
    public static class GroupRec {
        public final int id;
        public final int type;
        public int ownerId;
        public String title;
        public String about;
        public String shortname;
        public Avatar avatar;
        public String inviteToken;
        /** Members by user id with their permissions (ordinals of GroupPermission). */
        public final LinkedHashMap<Integer, List<Integer>> members = new LinkedHashMap<>();

        GroupRec(int id, int type, int ownerId, String title) {
            this.id = id;
            this.type = type;
            this.ownerId = ownerId;
            this.title = title;
        }
    }

    private static class IndexedMessage {
        final int peerType;
        final int peerId;
        final int senderId;
        final long rid;
        final long date;
        final String text;

        IndexedMessage(int peerType, int peerId, int senderId, long rid, long date, String text) {
            this.peerType = peerType;
            this.peerId = peerId;
            this.senderId = senderId;
            this.rid = rid;
            this.date = date;
            this.text = text;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final HashMap<Integer, String> nicks = new HashMap<>();
    private final HashMap<Integer, String> abouts = new HashMap<>();
    private final HashMap<Integer, LinkedHashSet<Integer>> contacts = new HashMap<>();
    private final HashMap<Integer, LinkedHashSet<Integer>> blocked = new HashMap<>();
    private final LinkedHashMap<Integer, GroupRec> groups = new LinkedHashMap<>();
    private final List<IndexedMessage> messages = new ArrayList<>();
    private int lastGroupId;
    private MessengerServer server;

    public void install(MessengerServer server) {
        this.server = server;
        server.on(RequestLoadUsers.class, (device, r) -> new ResponseUsers(users(r.getUids())));
        server.on(RequestLoadGroups.class, (device, r) -> {
            List<ApiGroup> res = new ArrayList<>();
            for (int id : r.getGroupIds()) {
                GroupRec g = groups.get(id);
                if (g != null) {
                    res.add(apiGroup(g));
                }
            }
            return groupsResponse(res);
        });
        server.on(RequestLoadContacts.class, (device, r) ->
                new ResponseUsers(users(new ArrayList<>(contactsOf(signedIn(device))))));
        server.on(RequestImportContacts.class, (device, r) -> importContacts(signedIn(device), r.getRecords()));
        server.on(SearchContacts.class, (device, r) -> {
            int me = signedIn(device);
            String query = requestText(r, 1);
            List<ApiUser> found = new ArrayList<>();
            List<im.dlg.core.api.UserOutPeer> peers = new ArrayList<>();
            for (AuthHandlers.Account a : accounts()) {
                if (a.uid != me && userMatches(a, query)) {
                    found.add(apiUser(a.uid));
                    peers.add(new im.dlg.core.api.UserOutPeer(a.uid));
                }
            }
            return build(new SearchContactsResponse(), w -> {
                w.writeRepeatedObj(1, found);
                w.writeRepeatedObj(2, peers);
            });
        });
        server.on(RequestPeerSearch.class, (device, r) -> peerSearch(signedIn(device), r.getQuery(), false));
        server.on(RequestDiscover.class, (device, r) -> peerSearch(signedIn(device), null, true));
        server.on(RequestMessageSearch.class, (device, r) -> messageSearch(signedIn(device), r.getQuery()));
        server.on(ResolvePeer.class, (device, r) -> {
            String name = requestText(r, 1);
            ApiPeer found = null;
            for (GroupRec g : groups.values()) {
                if (name.equalsIgnoreCase(g.shortname)) {
                    found = new ApiPeer(ApiPeerType.GROUP, g.id, null);
                }
            }
            for (AuthHandlers.Account a : accounts()) {
                if (found == null && name.equalsIgnoreCase(nicks.get(a.uid))) {
                    found = new ApiPeer(ApiPeerType.PRIVATE, a.uid, null);
                }
            }
            ApiPeer peer = found;
            return build(new ResolvePeerResponse(), w -> {
                if (peer != null) {
                    w.writeObject(1, new im.dlg.core.api.OutPeer(peer.getType(), peer.getId(), 0L, null));
                }
            });
        });
        server.on(RequestCreateGroup.class, (device, r) -> {
            int me = signedIn(device);
            GroupRec g = new GroupRec(++lastGroupId, r.getType(), me, r.getTitle());
            groups.put(g.id, g);
            g.members.put(me, allPermissions());
            for (int uid : r.getUids()) {
                if (account(uid) != null && uid != me) {
                    g.members.put(uid, defaultPermissions(g));
                }
            }
            return groupChanged(g, new ArrayList<>());
        });
        server.on(RequestEditGroup.class, (device, r) -> editGroup(signedIn(device), r));
        server.on(RequestGetInviteUrl.class, (device, r) -> {
            GroupRec g = memberGroup(signedIn(device), r.getGroupId());
            if (g.inviteToken == null) {
                g.inviteToken = newToken();
            }
            return inviteUrl(g);
        });
        server.on(RevokeInviteUrl.class, (device, r) -> {
            GroupRec g = memberGroup(signedIn(device), requestGroupId(r));
            g.inviteToken = newToken();
            return inviteUrl(g);
        });
        server.on(RequestJoinGroup.class, (device, r) -> {
            int me = signedIn(device);
            GroupRec g = null;
            for (GroupRec each : groups.values()) {
                if (r.getToken().equals(each.inviteToken)) {
                    g = each;
                }
            }
            if (g == null) {
                throw Status.NOT_FOUND.withDescription("unknown or revoked invite link").asException();
            }
            g.members.put(me, defaultPermissions(g));
            groupChanged(g, new ArrayList<>());
            ApiGroup group = apiGroup(g);
            List<ApiUser> members = users(new ArrayList<>(g.members.keySet()));
            int seq = server.getState().getSeq(me);
            return build(new JoinGroup(), w -> {
                w.writeObject(1, group);
                w.writeRepeatedObj(5, members);
                w.writeRepeatedObj(7, new ArrayList<BserObject>());
                w.writeBytes(8, new byte[16]);
                w.writeInt(2, seq);
                w.writeBytes(3, new byte[0]);
                w.writeLong(4, System.currentTimeMillis());
            });
        });
        server.on(SetGroupShortname.class, (device, r) -> {
            int me = signedIn(device);
            GroupRec g = memberGroup(me, requestGroupId(r));
            String name = requestText(r, 2);
            for (GroupRec other : groups.values()) {
                if (other != g && name.equalsIgnoreCase(other.shortname)) {
                    throw Status.ALREADY_EXISTS.withDescription("short name taken").asException();
                }
            }
            g.shortname = name;
            groupChanged(g, new ArrayList<>());
            int seq = server.getState().getSeq(me);
            return new Response() {
                @Override
                public int getTypeId() {
                    return 130;
                }

                @Override
                public void serialize(BserWriter writer) throws IOException {
                    writer.writeInt(1, seq);
                }
            };
        });
        server.on(RequestLoadBlockedUsers.class, (device, r) -> {
            List<im.dlg.core.api.ApiUserPeer> peers = new ArrayList<>();
            for (int uid : blockedOf(signedIn(device))) {
                peers.add(new im.dlg.core.api.ApiUserPeer(uid));
            }
            return build(new LoadBlockedUsers(), w -> w.writeRepeatedObj(1, peers));
        });
        server.on(RequestUnblockUser.class, (device, r) -> {
            blockedOf(signedIn(device)).remove(r.getUid());
            return new ResponseUsers(users(Arrays.asList(r.getUid())));
        });
        server.on(RequestEditProfile.class, (device, r) -> {
            int me = signedIn(device);
            if (r.getField() == RequestEditProfile.NAME) {
                account(me).name = r.getText();
            } else if (r.getField() == RequestEditProfile.NICK) {
                nicks.put(me, r.getText());
            } else {
                abouts.put(me, r.getText());
            }
            userChanged(me);
            return new ResponseUsers(users(Arrays.asList(me)));
        });
    }

    // --- state other parts and tests use ---

    /**
     * Puts the user on the blocker's blocked list (the app has no block action of its own).
     */
    public synchronized void block(int blocker, int uid) {
        blockedOf(blocker).add(uid);
    }

    public synchronized LinkedHashSet<Integer> blockedOf(int uid) {
        return blocked.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    public synchronized LinkedHashSet<Integer> contactsOf(int uid) {
        return contacts.computeIfAbsent(uid, k -> new LinkedHashSet<>());
    }

    public synchronized GroupRec group(int id) {
        return groups.get(id);
    }

    public synchronized void setNick(int uid, String nick) {
        nicks.put(uid, nick);
    }

    /**
     * Makes a message of a chat (peer type 1 private, 2 group) findable by its text; the messages
     * area calls it for each message it keeps.
     */
    public synchronized void indexMessage(int peerType, int peerId, int senderId, long rid, long date, String text) {
        messages.add(new IndexedMessage(peerType, peerId, senderId, rid, date, text));
    }

    // --- handlers' work ---

    private Response importContacts(int me, List<ApiUser.Record> records) {
        List<Integer> added = new ArrayList<>();
        for (ApiUser.Record rec : records) {
            AuthHandlers.Account a = rec.getKind() == ApiUser.Record.EMAIL
                    ? server.getAuth().accountByEmail(rec.getValue().trim())
                    : accountByPhone(rec.getValue());
            if (a != null && a.uid != me && contactsOf(me).add(a.uid)) {
                added.add(a.uid);
            }
        }
        List<ApiUser> users = users(added);
        int seq = added.isEmpty() ? server.getState().getSeq(me)
                : server.getState().pushSeq(me, 4422, new UpdateContactsAdded(users));
        List<im.dlg.core.api.ApiUserPeer> peers = new ArrayList<>();
        for (int uid : added) {
            peers.add(new im.dlg.core.api.ApiUserPeer(uid));
        }
        return build(new ImportContacts(), w -> {
            w.writeRepeatedObj(1, users);
            w.writeInt(2, seq);
            w.writeBytes(3, new byte[0]);
            w.writeRepeatedObj(4, peers);
        });
    }

    private AuthHandlers.Account accountByPhone(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.isEmpty() || digits.length() > 18) {
            return null;
        }
        return server.getAuth().accountByPhone(Long.parseLong(digits));
    }

    private Response peerSearch(int me, String query, boolean discover) {
        List<PeerSearchResult> results = new ArrayList<>();
        List<ApiUser> users = new ArrayList<>();
        List<ApiGroup> found = new ArrayList<>();
        for (AuthHandlers.Account a : accounts()) {
            if (a.uid != me && (discover || userMatches(a, query))) {
                results.add(new PeerSearchResult(new ApiPeer(ApiPeerType.PRIVATE, a.uid, null), a.name, nicks.get(a.uid)));
                users.add(apiUser(a.uid));
            }
        }
        for (GroupRec g : groups.values()) {
            boolean visible = g.shortname != null || (!discover && g.members.containsKey(me));
            if (visible && (discover || contains(g.title, query) || contains(g.shortname, query))) {
                results.add(new PeerSearchResult(new ApiPeer(ApiPeerType.GROUP, g.id, null), g.title, g.about));
                found.add(apiGroup(g));
            }
        }
        return build(new PeerSearch(), w -> {
            w.writeRepeatedObj(1, results);
            w.writeRepeatedObj(2, users);
            w.writeRepeatedObj(3, found);
            w.writeRepeatedObj(4, new ArrayList<BserObject>());
            w.writeRepeatedObj(5, new ArrayList<BserObject>());
        });
    }

    private Response messageSearch(int me, String query) {
        List<MessageSearchResult> results = new ArrayList<>();
        List<ApiUser> users = new ArrayList<>();
        List<ApiGroup> found = new ArrayList<>();
        synchronized (this) {
            for (IndexedMessage m : messages) {
                boolean mine = m.peerType == 2 ? groups.containsKey(m.peerId) && groups.get(m.peerId).members.containsKey(me)
                        : m.peerId == me || m.senderId == me;
                if (mine && contains(m.text, query)) {
                    int chatId = m.peerType == 1 && m.peerId == me ? m.senderId : m.peerId;
                    results.add(new MessageSearchResult(new ApiPeer(ApiPeerType.fromValue(m.peerType), chatId, null),
                            m.rid, m.date, m.senderId, m.text));
                    users.add(apiUser(m.senderId));
                    if (m.peerType == 2) {
                        found.add(apiGroup(groups.get(m.peerId)));
                    }
                }
            }
        }
        return build(new MessageSearchResponse(), w -> {
            w.writeRepeatedObj(1, results);
            w.writeRepeatedObj(2, users);
            w.writeRepeatedObj(3, found);
            w.writeRepeatedObj(5, new ArrayList<BserObject>());
            w.writeRepeatedObj(6, new ArrayList<BserObject>());
        });
    }

    private Response editGroup(int me, RequestEditGroup r) throws StatusException {
        GroupRec g = memberGroup(me, r.getGroupId());
        List<Integer> removed = new ArrayList<>();
        switch (r.getAction()) {
            case RequestEditGroup.ADD_MEMBER:
                require(g, me, GroupPermission.INVITE);
                if (account(r.getUid()) == null) {
                    throw Status.NOT_FOUND.withDescription("no such user").asException();
                }
                g.members.put(r.getUid(), defaultPermissions(g));
                break;
            case RequestEditGroup.KICK_MEMBER:
                require(g, me, GroupPermission.KICK);
                if (r.getUid() == g.ownerId) {
                    throw Status.PERMISSION_DENIED.withDescription("the owner cannot be removed").asException();
                }
                g.members.remove(r.getUid());
                removed.add(r.getUid());
                break;
            case RequestEditGroup.LEAVE:
                g.members.remove(me);
                removed.add(me);
                break;
            case RequestEditGroup.EDIT_TITLE:
                require(g, me, GroupPermission.UPDATE_INFO);
                g.title = r.getText();
                break;
            case RequestEditGroup.EDIT_ABOUT:
                require(g, me, GroupPermission.UPDATE_INFO);
                g.about = r.getText();
                break;
            case RequestEditGroup.EDIT_AVATAR:
                require(g, me, GroupPermission.UPDATE_INFO);
                g.avatar = r.getAvatar();
                break;
            case RequestEditGroup.SET_PERMISSIONS:
                require(g, me, GroupPermission.SET_PERMISSIONS);
                if (!g.members.containsKey(r.getUid())) {
                    throw Status.NOT_FOUND.withDescription("not a member").asException();
                }
                g.members.put(r.getUid(), new ArrayList<>(r.getPermissions()));
                break;
            case RequestEditGroup.TRANSFER_OWNERSHIP:
                if (me != g.ownerId) {
                    throw Status.PERMISSION_DENIED.withDescription("only the owner may transfer the group").asException();
                }
                if (!g.members.containsKey(r.getUid())) {
                    throw Status.NOT_FOUND.withDescription("not a member").asException();
                }
                g.ownerId = r.getUid();
                break;
            default:
                throw Status.INVALID_ARGUMENT.withDescription("unknown group action").asException();
        }
        return groupChanged(g, removed);
    }

    /**
     * Sends UpdateGroup to the members and to the users just removed; the answer to the request.
     */
    private ResponseGroups groupChanged(GroupRec g, List<Integer> removed) {
        ApiGroup group = apiGroup(g);
        List<ApiUser> users = users(new ArrayList<>(g.members.keySet()));
        List<Integer> to = new ArrayList<>(g.members.keySet());
        to.addAll(removed);
        for (int uid : to) {
            server.getState().pushSeq(uid, 4421, new UpdateGroup(group, users));
        }
        List<ApiGroup> list = new ArrayList<>();
        list.add(group);
        return new ResponseGroups(list, users);
    }

    private void userChanged(int uid) {
        UpdateUser update = new UpdateUser(apiUser(uid));
        server.getState().pushSeq(uid, 4420, update);
        for (AuthHandlers.Account a : accounts()) {
            if (a.uid != uid && contactsOf(a.uid).contains(uid)) {
                server.getState().pushSeq(a.uid, 4420, update);
            }
        }
    }

    private ResponseGroups groupsResponse(List<ApiGroup> list) {
        List<Integer> ids = new ArrayList<>();
        for (ApiGroup g : list) {
            for (ApiGroup.Member m : g.getMembers()) {
                ids.add(m.getUid());
            }
        }
        return new ResponseGroups(list, users(ids));
    }

    private InviteUrl inviteUrl(GroupRec g) {
        return build(new InviteUrl(), w -> w.writeString(1, INVITE_PREFIX + g.inviteToken));
    }

    private GroupRec memberGroup(int me, int groupId) throws StatusException {
        GroupRec g = groups.get(groupId);
        if (g == null || !g.members.containsKey(me)) {
            throw Status.NOT_FOUND.withDescription("not a member of the group").asException();
        }
        return g;
    }

    private static void require(GroupRec g, int uid, GroupPermission permission) throws StatusException {
        if (uid != g.ownerId && !g.members.get(uid).contains(permission.ordinal())) {
            throw Status.PERMISSION_DENIED.withDescription("no permission " + permission).asException();
        }
    }

    private static List<Integer> allPermissions() {
        List<Integer> res = new ArrayList<>();
        for (GroupPermission p : GroupPermission.values()) {
            res.add(p.ordinal());
        }
        return res;
    }

    /**
     * What every member may do: in a group send and invite, in a channel nothing.
     */
    private static List<Integer> defaultPermissions(GroupRec g) {
        List<Integer> res = new ArrayList<>();
        if (g.type == 0) {
            res.add(GroupPermission.SEND_MESSAGE.ordinal());
            res.add(GroupPermission.INVITE.ordinal());
        }
        return res;
    }

    private ApiGroup apiGroup(GroupRec g) {
        List<ApiGroup.Member> members = new ArrayList<>();
        for (java.util.Map.Entry<Integer, List<Integer>> e : g.members.entrySet()) {
            members.add(new ApiGroup.Member(e.getKey(), e.getValue()));
        }
        return new ApiGroup(g.id, g.title, g.about, g.shortname, g.type, g.ownerId, members, g.avatar, g.shortname != null);
    }

    private List<ApiUser> users(List<Integer> uids) {
        List<ApiUser> res = new ArrayList<>();
        for (int uid : new LinkedHashSet<>(uids)) {
            if (account(uid) != null) {
                res.add(apiUser(uid));
            }
        }
        return res;
    }

    private ApiUser apiUser(int uid) {
        AuthHandlers.Account a = account(uid);
        List<ApiUser.Record> records = new ArrayList<>();
        if (a.phone != 0) {
            records.add(new ApiUser.Record(ApiUser.Record.PHONE, Long.toString(a.phone)));
        }
        if (a.email != null) {
            records.add(new ApiUser.Record(ApiUser.Record.EMAIL, a.email));
        }
        return new ApiUser(uid, a.name, nicks.get(uid), abouts.get(uid), false, records, null);
    }

    private boolean userMatches(AuthHandlers.Account a, String query) {
        String digits = query.replaceAll("[^0-9]", "");
        return contains(a.name, query) || contains(nicks.get(a.uid), query) || contains(a.email, query)
                || (!digits.isEmpty() && digits.length() == query.replaceAll("[\\s()+-]", "").length()
                && a.phone != 0 && Long.toString(a.phone).contains(digits));
    }

    private static boolean contains(String text, String query) {
        return text != null && query != null && !query.isEmpty()
                && text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    private AuthHandlers.Account account(int uid) {
        return server.getAuth().account(uid);
    }

    private List<AuthHandlers.Account> accounts() {
        return server.getAuth().accounts();
    }

    private static int signedIn(Device device) throws StatusException {
        if (device.getUid() == 0) {
            throw Status.UNAUTHENTICATED.withDescription("not signed in").asException();
        }
        return device.getUid();
    }

    private String newToken() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * The text field of a request whose class keeps its fields to itself (read back from its bytes).
     */
    private static String requestText(BserObject request, int field) throws StatusException {
        try {
            return new im.dlg.runtime.bser.BserValues(request.toByteArray()).getString(field);
        } catch (IOException e) {
            throw Status.INVALID_ARGUMENT.withCause(e).asException();
        }
    }

    private static int requestGroupId(BserObject request) throws StatusException {
        try {
            byte[] peer = new im.dlg.runtime.bser.BserValues(request.toByteArray()).getBytes(1);
            return new im.dlg.runtime.bser.BserValues(peer).getInt(1);
        } catch (IOException e) {
            throw Status.INVALID_ARGUMENT.withCause(e).asException();
        }
    }

    private interface Fields {
        void write(BserWriter writer) throws IOException;
    }

    /**
     * A response whose class has no constructor with its fields: its fields written, then read
     * into it as the client reads it.
     */
    private static <T extends BserObject> T build(T response, Fields fields) {
        try {
            BserWriter writer = new BserWriter();
            fields.write(writer);
            return BserParser.parse(response, writer.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
