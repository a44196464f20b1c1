package im.dlg.core.modules.messages.storage;

import im.dlg.core.entity.MessageRef;
import im.dlg.core.entity.Peer;
import im.dlg.runtime.actors.messages.VoidResult;
import im.dlg.runtime.ids.UniqueId;
import im.dlg.runtime.promise.Promise;
import im.dlg.runtime.storage.IndexStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Where each server message is kept locally: mid to MessageRef (peer and local rid). The index
 * holds two kinds of entries: under the mid's 64-bit hash the rid, and under the rid the peer's
 * unique id.
 */
public class MidsStorage {

    private final IndexStorage index;

    public MidsStorage(IndexStorage index) {
        this.index = index;
    }

    /**
     * Mids without a stored ref are left out of the result.
     */
    public Promise<Map<UniqueId, MessageRef>> findRefs(List<UniqueId> mids) {
        return new Promise<>(resolver -> {
            Map<UniqueId, MessageRef> res = new HashMap<>();
            synchronized (index) {
                for (UniqueId mid : mids) {
                    MessageRef ref = readRef(mid);
                    if (ref != null) {
                        res.put(mid, ref);
                    }
                }
            }
            resolver.resolve(res);
        });
    }

    /**
     * Resolves with null when the mid has no stored ref.
     */
    public Promise<MessageRef> findRef(UniqueId mid) {
        return new Promise<>(resolver -> {
            MessageRef ref;
            synchronized (index) {
                ref = readRef(mid);
            }
            resolver.resolve(ref);
        });
    }

    public Promise<VoidResult> saveRefs(Map<UniqueId, MessageRef> refs) {
        return new Promise<>(resolver -> {
            synchronized (index) {
                for (Map.Entry<UniqueId, MessageRef> e : refs.entrySet()) {
                    long rid = e.getValue().getRid();
                    index.put(key(e.getKey()), rid);
                    index.put(rid, e.getValue().getPeer().getUniqueId());
                }
            }
            resolver.resolve(VoidResult.INSTANCE);
        });
    }

    /**
     * As saveRefs, but a mid that already has a ref keeps it (the first copy of a message wins).
     */
    public Promise<VoidResult> saveNewRefs(Map<UniqueId, MessageRef> refs) {
        Map<UniqueId, MessageRef> fresh = new HashMap<>();
        synchronized (index) {
            for (Map.Entry<UniqueId, MessageRef> e : refs.entrySet()) {
                if (readRef(e.getKey()) == null) {
                    fresh.put(e.getKey(), e.getValue());
                }
            }
            return saveRefs(fresh);
        }
    }

    /**
     * The mid's stored ref, or null.
     */
    public MessageRef refOf(UniqueId mid) {
        synchronized (index) {
            return readRef(mid);
        }
    }

    public Promise<VoidResult> removeRefs(List<UniqueId> mids) {
        return new Promise<>(resolver -> {
            synchronized (index) {
                for (UniqueId mid : mids) {
                    Long rid = index.get(key(mid));
                    if (rid != null) {
                        index.remove(rid);
                        index.remove(key(mid));
                    }
                }
            }
            resolver.resolve(VoidResult.INSTANCE);
        });
    }

    private MessageRef readRef(UniqueId mid) {
        Long rid = index.get(key(mid));
        if (rid == null) {
            return null;
        }
        Long peer = index.get(rid);
        if (peer == null) {
            return null;
        }
        return new MessageRef(Peer.fromUniqueId(peer), rid);
    }

    /**
     * FNV-1a hash of the mid's bytes.
     */
    private static long key(UniqueId mid) {
        long h = 0xcbf29ce484222325L;
        for (byte b : mid.toByteArray()) {
            h ^= (b & 0xFF);
            h *= 0x100000001b3L;
        }
        return h;
    }
}
