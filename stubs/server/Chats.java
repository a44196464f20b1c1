// Part of the stand-in for the messenger server (see MessengerServer): the conversations' state.
package server;

import im.dlg.core.api.ApiPeer;
import im.dlg.core.api.ApiPeerType;
import im.dlg.core.api.updates.MessageUpdate;
import im.dlg.runtime.ids.UniqueId;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The messages of every dialog with their ids and dates, who has read each dialog up to where, the
 * messages each user hid (deleted for himself or cleared), favourites and the interactive actions
 * pressed. A private dialog is keyed by its two users, a group's by the group; the handlers use it
 * under the server state's lock.
 */
public class Chats {

    private final SecureRandom random = new SecureRandom();
    private final HashMap<String, Dialog> dialogs = new HashMap<>();
    private final HashMap<UniqueId, Dialog> byMid = new HashMap<>();
    private final List<String[]> actions = new ArrayList<>();
    private long lastDate;

    /**
     * One message: its id, sender, date, content (the wire bytes), what it refers to and who
     * reacted with which code.
     */
    public static class StoredMessage {
        final UniqueId mid;
        final int sender;
        final long date;
        byte[] message;
        final MessageUpdate.References references;
        final Set<Integer> hiddenFor = new HashSet<>();
        final java.util.LinkedHashMap<String, java.util.LinkedHashSet<Integer>> reactions = new java.util.LinkedHashMap<>();

        StoredMessage(UniqueId mid, int sender, long date, byte[] message, MessageUpdate.References references) {
            this.mid = mid;
            this.sender = sender;
            this.date = date;
            this.message = message;
            this.references = references;
        }

        public UniqueId getMid() {
            return mid;
        }

        public int getSender() {
            return sender;
        }

        public byte[] getMessage() {
            return message;
        }
    }

    /**
     * A private or group dialog: its members, its messages oldest first and each member's read
     * date.
     */
    public static class Dialog {
        private final int[] members;
        private final PeopleHandlers.GroupRec group;
        final List<StoredMessage> messages = new ArrayList<>();
        final Map<Integer, Long> readDates = new HashMap<>();
        final Set<Integer> favouriteOf = new HashSet<>();

        Dialog(int a, int b) {
            members = a == b ? new int[]{a} : new int[]{a, b};
            group = null;
        }

        Dialog(PeopleHandlers.GroupRec group) {
            this.members = null;
            this.group = group;
        }

        /**
         * The two users, or the group's members as they are now.
         */
        public int[] getMembers() {
            if (group == null) {
                return members;
            }
            int[] res = new int[group.members.size()];
            int i = 0;
            for (int uid : group.members.keySet()) {
                res[i++] = uid;
            }
            return res;
        }

        /**
         * The peer this dialog is for the user: the other member (himself in his own saved chat).
         */
        public ApiPeer peerFor(int uid) {
            if (group != null) {
                return new ApiPeer(ApiPeerType.GROUP, group.id, null);
            }
            int other = members.length == 1 || members[0] != uid ? members[0] : members[1];
            return new ApiPeer(ApiPeerType.PRIVATE, other, null);
        }

        public long readDate(int uid) {
            Long d = readDates.get(uid);
            return d == null ? 0 : d;
        }

        /**
         * The messages the user sees, oldest first.
         */
        public List<StoredMessage> visibleTo(int uid) {
            List<StoredMessage> res = new ArrayList<>();
            for (StoredMessage m : messages) {
                if (!m.hiddenFor.contains(uid)) {
                    res.add(m);
                }
            }
            return res;
        }

        public int unreadCount(int uid) {
            int count = 0;
            long read = readDate(uid);
            for (StoredMessage m : visibleTo(uid)) {
                if (m.sender != uid && m.date > read) {
                    count++;
                }
            }
            return count;
        }

        public MessageUpdate toUpdate(StoredMessage m, int uid) {
            try {
                return new MessageUpdate(peerFor(uid), m.sender, m.date, m.mid,
                        im.dlg.core.api.Message.fromBytes(m.message), m.references);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The private dialog of the two users, made on first use.
     */
    public Dialog privateDialog(int a, int b) {
        String key = Math.min(a, b) + ":" + Math.max(a, b);
        Dialog d = dialogs.get(key);
        if (d == null) {
            d = new Dialog(a, b);
            dialogs.put(key, d);
        }
        return d;
    }

    /**
     * The group's dialog, made on first use.
     */
    public Dialog groupDialog(PeopleHandlers.GroupRec group) {
        String key = "g" + group.id;
        Dialog d = dialogs.get(key);
        if (d == null) {
            d = new Dialog(group);
            dialogs.put(key, d);
        }
        return d;
    }

    /**
     * The user's dialogs that hold a message he sees.
     */
    public List<Dialog> dialogsOf(int uid) {
        List<Dialog> res = new ArrayList<>();
        for (Dialog d : dialogs.values()) {
            for (int m : d.getMembers()) {
                if (m == uid && !d.visibleTo(uid).isEmpty()) {
                    res.add(d);
                }
            }
        }
        return res;
    }

    public Dialog dialogOf(UniqueId mid) {
        return byMid.get(mid);
    }

    public StoredMessage find(UniqueId mid) {
        Dialog d = byMid.get(mid);
        if (d != null) {
            for (StoredMessage m : d.messages) {
                if (m.mid.equals(mid)) {
                    return m;
                }
            }
        }
        return null;
    }

    /**
     * Stores a new message with a fresh random id, dated now (and after every message before).
     */
    public StoredMessage add(Dialog d, int sender, byte[] message, MessageUpdate.References references) {
        byte[] id = new byte[16];
        random.nextBytes(id);
        long date = Math.max(System.currentTimeMillis(), lastDate + 1);
        lastDate = date;
        StoredMessage m = new StoredMessage(new UniqueId(id), sender, date, message, references);
        d.messages.add(m);
        byMid.put(m.mid, d);
        return m;
    }

    public long nextDate() {
        lastDate = Math.max(System.currentTimeMillis(), lastDate + 1);
        return lastDate;
    }

    public void remove(UniqueId mid) {
        Dialog d = byMid.remove(mid);
        if (d != null) {
            d.messages.removeIf(m -> m.mid.equals(mid));
        }
    }

    private final HashMap<String, java.io.ByteArrayOutputStream> uploads = new HashMap<>();
    private final HashMap<Long, byte[]> files = new HashMap<>();
    private final HashMap<Long, Long> accessHashes = new HashMap<>();

    /**
     * Appends a part to the device's upload uploadId; the last part (with the file's name) stores
     * the file and gives {fileId, accessHash}, the others null.
     */
    public long[] uploadPart(long authId, long uploadId, byte[] data, String fileName) {
        String key = authId + ":" + uploadId;
        java.io.ByteArrayOutputStream buffer = uploads.get(key);
        if (buffer == null) {
            buffer = new java.io.ByteArrayOutputStream();
            uploads.put(key, buffer);
        }
        buffer.write(data, 0, data.length);
        if (fileName == null) {
            return null;
        }
        uploads.remove(key);
        long id = 0;
        while (id == 0 || files.containsKey(id)) {
            id = random.nextLong() & Long.MAX_VALUE;
        }
        files.put(id, buffer.toByteArray());
        accessHashes.put(id, random.nextLong());
        return new long[]{id, accessHashes.get(id)};
    }

    /**
     * The stored file's bytes; null for an unknown file or a wrong access hash.
     */
    public byte[] file(long fileId, long accessHash) {
        Long hash = accessHashes.get(fileId);
        return hash == null || hash != accessHash ? null : files.get(fileId);
    }

    /**
     * The interactive actions pressed, each as {uid, mid, action id, value}.
     */
    public List<String[]> getActions() {
        return actions;
    }
}
