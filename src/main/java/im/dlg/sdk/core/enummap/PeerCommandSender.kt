/*
 * Turns peer-level requests into Command messages and writes them to the outgoing side of the gRPC
 * stream that GrpcRpcProvider.subscribeUpdates opens. Each method builds one Command with a single
 * field set, then passes it to sendCommand. sendCommand locks on this instance, so commands from
 * several threads reach the stream one at a time. The four peer-list methods send nothing when
 * given an empty collection.
 */
package im.dlg.sdk.core.enummap

import app.typing.TypingProto
import com.google.protobuf.Empty
import com.google.protobuf.StringValue
import im.dlg.core.entity.Peer
import im.dlg.core.entity.PeerType
import im.dlg.core.rpc.PeerUpdater
import io.grpc.stub.StreamObserver

/**
 * obs is the request observer of a live stream; once that stream has ended, whether later onNext
 * calls do anything depends on gRPC.
 */
class PeerCommandSender constructor(private val obs: StreamObserver<TypingProto.Command>) : PeerUpdater {

    /**
     * Every peer goes into one Avatar list, so N peers give one command with N items; removePeers,
     * updatePeers and deletePeers do the same under a different Command field.
     */
    override fun addPeers(peers: Collection<Peer>) {
        if (peers.isEmpty()) {
            return
        }

        val avatar = TypingProto.Avatar.newBuilder()
        for (peer in peers) {
            avatar.addItems(buildPeer(peer))
        }

        val cmd = TypingProto.Command.newBuilder().setAvatar(avatar).build()
        sendCommand(cmd)
    }

    override fun removePeers(peers: Collection<Peer>) {
        if (peers.isEmpty()) {
            return
        }
        val avatar = TypingProto.Avatar.newBuilder()
        for (peer in peers) {
            avatar.addItems(buildPeer(peer))
        }

        val cmd = TypingProto.Command.newBuilder().setAvatarRemove(avatar).build()
        sendCommand(cmd)
    }

    override fun updatePeers(peers: Collection<Peer>) {
        if (peers.isEmpty()) {
            return
        }
        val avatar = TypingProto.Avatar.newBuilder()
        for (peer in peers) {
            avatar.addItems(buildPeer(peer))
        }

        val cmd = TypingProto.Command.newBuilder().setAvatarUpdate(avatar).build()
        sendCommand(cmd)
    }

    override fun deletePeers(peers: Collection<Peer>) {
        if (peers.isEmpty()) {
            return
        }
        val avatar = TypingProto.Avatar.newBuilder()
        for (peer in peers) {
            avatar.addItems(buildPeer(peer))
        }

        val cmd = TypingProto.Command.newBuilder().setAvatarDelete(avatar).build()
        sendCommand(cmd)
    }

    /**
     * Sends a single command with Flag.enabled set to hq; no peers are involved.
     */
    override fun setFlag(hq: Boolean) {
        val flag = TypingProto.Command.Flag.newBuilder().setEnabled(hq)
        val cmd = TypingProto.Command.newBuilder().setFlag(flag).build()
        sendCommand(cmd)
    }

    /**
     * The typing kind is always the text kind, and quick becomes the urgent flag.
     */
    override fun sendTyping(peer: Peer, quick: Boolean) {
        val peerRef = buildPeer(peer)
        val subscribe = TypingProto.Command.Subscribe.newBuilder()
                .setPeer(peerRef)
                .setKind(TypingProto.TypingType.OBSOLETE_TYPINGTYPE_TEXT)
                .setUrgent(quick)
                .build()
        val cmd = TypingProto.Command.newBuilder().setSubscribe(subscribe).build()
        sendCommand(cmd)
    }

    /**
     * An empty ping command with no payload.
     */
    override fun ping() {
        val cmd = TypingProto.Command.newBuilder()
                .setPing(Empty.getDefaultInstance())
                .build()
        sendCommand(cmd)
    }

    /**
     * PRIVATE_ENCRYPTED and any type not listed both map to the UNKNOWN peer type. The access hash
     * is written only when it is non-null, so a peer without one is sent with just its id and
     * type.
     */
    private fun buildPeer(peer: Peer): TypingProto.PeerRef {
        val peerType = when {
            peer.type == PeerType.PRIVATE -> TypingProto.PeerRef.PeerType.OBSOLETE_PEERTYPE_PRIVATE
            peer.type == PeerType.GROUP -> TypingProto.PeerRef.PeerType.OBSOLETE_PEERTYPE_GROUP
            peer.type == PeerType.PRIVATE_ENCRYPTED -> TypingProto.PeerRef.PeerType.OBSOLETE_PEERTYPE_UNKNOWN
            peer.type == PeerType.SIP -> TypingProto.PeerRef.PeerType.OBSOLETE_PEERTYPE_SIP
            else -> TypingProto.PeerRef.PeerType.OBSOLETE_PEERTYPE_UNKNOWN
        }
        val peerBuilder = TypingProto.PeerRef.newBuilder().setPeerId(peer.id).setPeerType(peerType)
        if (peer.accessHash != null) {
            peerBuilder.setPeer(StringValue.newBuilder().setValue(peer.accessHash!!))
        }
        return peerBuilder.build()
    }

    /**
     * StreamObserver does not allow onNext calls from several threads at once. Synchronizing here
     * keeps commands from different threads from overlapping on the stream.
     */
    @Synchronized
    private fun sendCommand(command: TypingProto.Command) {
        this.obs.onNext(command)
    }
}
