/*
 * Turns messages from the obsolete protobuf schema into the core update entities, one public
 * function per message type, keeping no state between calls. Private helpers map peer types,
 * typing kinds and peer references, and the public converters reuse them where a message carries a
 * peer. Enum values the code does not list become UNSUPPORTED_VALUE rather than failing. Only
 * convertTypingIndicator can return null, when its content bytes fail to parse.
 */
package im.dlg.sdk.core.enummap

import im.dlg.core.entity.CallDisposalReason
import im.dlg.core.entity.ContentParser
import im.dlg.core.entity.OutPeer
import im.dlg.core.entity.Peer
import im.dlg.core.entity.PeerType
import im.dlg.core.entity.ReloadContacts
import im.dlg.core.entity.ReloadHistory
import im.dlg.core.entity.ReloadUpdate
import im.dlg.core.entity.TypingKind
import im.dlg.core.entity.updates.BusDeviceConnected
import im.dlg.core.entity.updates.BusDeviceDisconnected
import im.dlg.core.entity.updates.BusDisposed
import im.dlg.core.entity.updates.BusMessage
import im.dlg.core.entity.updates.ImageSize
import im.dlg.core.entity.updates.UpdateCallDisposed
import im.dlg.core.entity.updates.UpdateCallHandled
import im.dlg.core.entity.updates.UpdateForceReload
import im.dlg.core.entity.updates.UpdateGroupOnline
import im.dlg.core.entity.updates.UpdateIncomingCall
import im.dlg.core.entity.updates.UpdateTypingIndicator
import im.dlg.core.entity.updates.UpdateTypingIndicatorWithText
import im.dlg.core.entity.updates.UpdateTypingStarted
import im.dlg.core.entity.updates.UpdateTypingStopped
import im.dlg.core.entity.updates.UpdateUserLastSeen
import im.dlg.core.network.parser.CbusUpdate
import im.dlg.runtime.Logger2 as Logger
import proto.ObsoleteProto
import java.io.IOException

@Suppress("DEPRECATION")
object ObsoleteConverters {
    /**
     * UNKNOWN and every value not listed here both end up as UNSUPPORTED_VALUE, so callers see one
     * catch-all kind.
     */
    private fun convertPeerType(type: ObsoleteProto.PeerRef.Type): PeerType {
        return when (type) {
            ObsoleteProto.PeerRef.Type.OBSOLETE_PEERTYPE_PRIVATE -> PeerType.PRIVATE
            ObsoleteProto.PeerRef.Type.OBSOLETE_PEERTYPE_GROUP -> PeerType.GROUP
            ObsoleteProto.PeerRef.Type.OBSOLETE_PEERTYPE_SIP -> PeerType.SIP
            ObsoleteProto.PeerRef.Type.OBSOLETE_PEERTYPE_UNKNOWN -> PeerType.UNSUPPORTED_VALUE
            else -> PeerType.UNSUPPORTED_VALUE
        }
    }

    private fun convertTypingType(type: ObsoleteProto.TypingType): TypingKind {
        // Text is the only typing kind carried over; every other value becomes UNSUPPORTED_VALUE.
        return if (type == ObsoleteProto.TypingType.OBSOLETE_TYPINGTYPE_TEXT)
            TypingKind.TEXT else TypingKind.UNSUPPORTED_VALUE
    }

    private fun convertPeer(peer: ObsoleteProto.PeerRef): Peer {
        val peerType = convertPeerType(peer.type)

        // strId is a wrapper message, so its string is read through value.
        return Peer(peerType, peer.id, peer.strId.value)
    }

    private fun convertOutPeer(outPeer: ObsoleteProto.OutPeerRef): OutPeer {
        // Type, id and string id come from the nested peer; only accessHash belongs to the outer
        // reference.
        val peerType = convertPeerType(outPeer.peer.type)

        return OutPeer(
            peerType, outPeer.peer.id, outPeer.accessHash,
            outPeer.peer.strId.value
        )
    }

    fun convertTyping(protobuf: ObsoleteProto.Updates.Typing): CbusUpdate {
        // The started flag alone picks the entity; both branches carry the same peer, user id and
        // kind.
        return if (protobuf.started) {
            val first = convertPeer(protobuf.peer)

            UpdateTypingStarted(first, protobuf.userId, convertTypingType(protobuf.type))
        } else {
            UpdateTypingStopped(
                convertPeer(protobuf.peer),
                protobuf.userId,
                convertTypingType(protobuf.type)
            )
        }
    }

    /**
     * Returns null when ContentParser throws IOException, after logging it, so callers must handle
     * a null result.
     */
    fun convertTypingIndicator(protobuf: ObsoleteProto.Updates.TypingIndicator): CbusUpdate? {
        try {
            // An active indicator omits the user id, while an inactive one is built as the
            // WithText variant that includes it; both parse the content bytes the same way.
            return if (protobuf.active) {
                UpdateTypingIndicator(
                    protobuf.type,
                    ContentParser.parse(protobuf.content.toByteArray()),
                    protobuf.text
                )
            } else {
                UpdateTypingIndicatorWithText(
                    protobuf.type,
                    protobuf.userId,
                    ContentParser.parse(protobuf.content.toByteArray()),
                    protobuf.text
                )
            }
        } catch (e: IOException) {
            Logger.error("ObsoleteConverters", e)
        }

        return null
    }

    fun convertForceReload(forceReload: ObsoleteProto.Updates.ForceReload): CbusUpdate {
        val reloadAllUpdate = UpdateForceReload(ArrayList())

        // Each reload entry may set several parts, and every part present adds its own item in
        // contacts, update, history order. An entry with contacts and history yields two items,
        // and duplicates across entries are kept. An empty list gives an update with no reloads.
        for (reload in forceReload.reloadsList) {
            if (reload.hasContacts()) {
                reloadAllUpdate.reloads.add(ReloadContacts())
            }

            if (reload.hasUpdate()) {
                reloadAllUpdate.reloads.add(ReloadUpdate())
            }

            if (reload.hasHistory()) {
                reloadAllUpdate.reloads.add(ReloadHistory())
            }
        }

        return reloadAllUpdate
    }

    fun convertGroupOnline(groupOnline: ObsoleteProto.Updates.GroupOnline): CbusUpdate {
        return UpdateGroupOnline(groupOnline.groupId, groupOnline.count)
    }

    fun convertUserLastSeen(userLastSeen: ObsoleteProto.Updates.UserLastSeen): CbusUpdate {
        return UpdateUserLastSeen(userLastSeen.userId, userLastSeen.date)
    }

    fun convertBusDisposed(busDisposed: ObsoleteProto.Updates.ObsoleteBusDisposed): CbusUpdate {
        return BusDisposed(busDisposed.busId)
    }

    fun convertBusDeviceDisconnected(busDeviceDisconnected: ObsoleteProto.Updates.ObsoleteBusDeviceDisconnected): CbusUpdate {
        // userId arrives wrapped and is unwrapped, while deviceId is passed as read.
        return BusDeviceDisconnected(
            busDeviceDisconnected.busId,
            busDeviceDisconnected.userId.value,
            busDeviceDisconnected.deviceId, null
        )
    }

    fun convertBusMessage(busMessage: ObsoleteProto.Updates.ObsoleteBusMessage): CbusUpdate {
        // Sender ids are unwrapped, and the payload ByteString is copied out into a new byte
        // array.
        return BusMessage(
            busMessage.busId, busMessage.senderId.value,
            busMessage.senderDeviceId.value, busMessage.message.toByteArray()
        )
    }

    fun convertDeviceConnected(busDeviceConnected: ObsoleteProto.Updates.ObsoleteBusDeviceConnected): CbusUpdate {
        return BusDeviceConnected(
            busDeviceConnected.busId,
            busDeviceConnected.userId.value,
            busDeviceConnected.deviceId, null
        )
    }

    fun convertIncomingCall(incomingCall: ObsoleteProto.Updates.IncomingCall): CbusUpdate {
        // peer and outPeer are converted independently from their own fields; nothing here checks
        // that they match.
        return UpdateIncomingCall(
            incomingCall.callId,
            incomingCall.eventBusId,
            convertPeer(incomingCall.peer),
            incomingCall.displayName.value,
            incomingCall.attemptIndex.value,
            convertOutPeer(incomingCall.outPeer), false
        )
    }

    fun convertCallHandled(callHandled: ObsoleteProto.Updates.CallHandled): CbusUpdate {
        return UpdateCallHandled(
            callHandled.callId,
            callHandled.attemptIndex.value
        )
    }

    fun convertCallDisposed(callDisposed: ObsoleteProto.Updates.CallDisposed): CbusUpdate {
        // Four reasons map across; any other value becomes UNSUPPORTED_VALUE.
        val reason = when (callDisposed.reason) {
            ObsoleteProto.Updates.CallDisposed.DisposalReason.OBSOLETE_DISPOSAL_REASON_REJECTED -> CallDisposalReason.REJECTED
            ObsoleteProto.Updates.CallDisposed.DisposalReason.OBSOLETE_DISPOSAL_REASON_BUSY -> CallDisposalReason.BUSY
            ObsoleteProto.Updates.CallDisposed.DisposalReason.OBSOLETE_DISPOSAL_REASON_ENDED -> CallDisposalReason.ENDED
            ObsoleteProto.Updates.CallDisposed.DisposalReason.OBSOLETE_DISPOSAL_REASON_ANSWER_TIMEOUT -> CallDisposalReason.ANSWER_TIMEOUT
            else -> CallDisposalReason.UNSUPPORTED_VALUE
        }

        return UpdateCallDisposed(
            callDisposed.callId,
            callDisposed.attemptIndex.value, reason
        )
    }

    /**
     * Unlike the other converters this returns a plain ImageSize, not a CbusUpdate.
     */
    fun convertImageSize(protobuf: ObsoleteProto.Updates.Size): ImageSize {
        return ImageSize(protobuf.width, protobuf.height)
    }
}
