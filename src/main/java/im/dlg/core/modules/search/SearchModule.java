package im.dlg.core.modules.search;

import im.dlg.core.api.ApiPeer;
import im.dlg.core.api.ApiPeerType;
import im.dlg.core.api.MessageSearchResult;
import im.dlg.core.api.OutPeer;
import im.dlg.core.api.PeerSearchResult;
import im.dlg.core.api.rpc.RequestDiscover;
import im.dlg.core.api.rpc.RequestMessageSearch;
import im.dlg.core.api.rpc.RequestPeerSearch;
import im.dlg.core.entity.Avatar;
import im.dlg.core.entity.Dialog;
import im.dlg.core.entity.Peer;
import im.dlg.core.entity.PeerSearch;
import im.dlg.core.entity.PeerType;
import im.dlg.core.entity.SearchResult;
import im.dlg.core.modules.AbsModule;
import im.dlg.core.modules.ModuleContext;
import im.dlg.core.rpc.ResolvePeer;
import im.dlg.runtime.generic.mvvm.BindedDisplayList;
import im.dlg.runtime.promise.Promise;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's search over users, groups and message text, short names, and the peers to
 * discover. The users and groups the answers name go to their view models.
 */
public class SearchModule extends AbsModule {

    private final Discover discover = new Discover();

    public SearchModule(ModuleContext context) {
        super(context);
    }

    /**
     * The users, groups and channels whose name, nick or short name match the query.
     */
    public Promise<List<PeerSearch>> findPeers(String query) {
        return api(new RequestPeerSearch(query)).map(r -> {
            context().getUsersModule().apply(r.getUsers());
            context().getGroupsModule().apply(r.getGroups(), null);
            List<PeerSearch> res = new ArrayList<>();
            for (PeerSearchResult p : r.getSearchResults()) {
                res.add(new PeerSearch(toPeer(p.getPeer()), p.getTitle(), p.getDescription()));
            }
            return res;
        });
    }

    /**
     * The chats with a message whose text matches the query, one result per message.
     */
    public Promise<List<SearchResult>> findMessages(String query) {
        return api(new RequestMessageSearch(query)).map(r -> {
            context().getUsersModule().apply(r.getUsers());
            context().getGroupsModule().apply(r.getGroups(), null);
            List<SearchResult> res = new ArrayList<>();
            for (MessageSearchResult m : r.getSearchResults()) {
                Peer peer = toPeer(m.getPeer());
                res.add(new SearchResult(peer, avatarOf(peer)));
            }
            return res;
        });
    }

    /**
     * The peer of a user's nick or a group's short name; null when nobody has it.
     */
    public Promise<Peer> resolveShortName(String shortname) {
        return api(new ResolvePeer(shortname)).flatMap(r -> {
            OutPeer p = r.getPeer();
            if (p == null) {
                return Promise.success(null);
            }
            if (p.getType() == ApiPeerType.GROUP) {
                return context().getGroupsModule().loadGroup(p.getId()).map(g -> Peer.group(p.getId()));
            }
            return context().getUsersModule().loadUser(p.getId()).map(u -> Peer.user(p.getId()));
        });
    }

    /**
     * The chat list as a display list, for searching it.
     */
    public BindedDisplayList<Dialog> buildDialogsSearchList() {
        return new BindedDisplayList<>(context().getMessagesModule().getDialogsEngine(), false, "dialogs_search");
    }

    /**
     * The public groups, channels and users the server offers; discover's peers hold them.
     */
    public Promise<List<DiscoverPeer>> loadDiscover() {
        return api(new RequestDiscover()).map(r -> {
            context().getUsersModule().apply(r.getUsers());
            context().getGroupsModule().apply(r.getGroups(), null);
            List<DiscoverPeer> peers = new ArrayList<>();
            for (PeerSearchResult p : r.getSearchResults()) {
                peers.add(new DiscoverPeer(p.getPeer().getType().getValue(), p.getPeer().getId()));
            }
            discover.peers = peers;
            return peers;
        });
    }

    public Discover getDiscover() {
        return discover;
    }

    private Avatar avatarOf(Peer peer) {
        return peer.getPeerType() == PeerType.GROUP
                ? context().getGroupsModule().get(peer.getPeerId()).getAvatar().get()
                : context().getUsersModule().get(peer.getPeerId()).getAvatar().get();
    }

    private static Peer toPeer(ApiPeer peer) {
        return peer.getType() == ApiPeerType.GROUP ? Peer.group(peer.getId()) : Peer.user(peer.getId());
    }

    /**
     * The peers to discover, as the last loadDiscover got them (each with type and id).
     */
    public static class Discover {

        private volatile List<DiscoverPeer> peers = new ArrayList<>();

        public List<DiscoverPeer> getPeers() {
            return peers;
        }
    }

    /**
     * A peer to discover: its type (the value of entity.PeerType) and id.
     */
    public static class DiscoverPeer {

        private final int type;
        private final int id;

        public DiscoverPeer(int type, int id) {
            this.type = type;
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public int getId() {
            return id;
        }
    }
}
