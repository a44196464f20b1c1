/*
 * Decides whether the current user may call a peer, user or group, and builds a localized reason
 * string when a user or group cannot be called. Peer-level methods look the id up in the
 * messenger's users() or groups() collection and pass the result to the user or group method. If
 * that collection is missing, the peer counts as not callable. Each can* check and its matching
 * reason method test the same conditions in the same order, so for users and groups the reason is
 * empty exactly when the call is allowed.
 */
package im.dlg.sdk.core.calls2

import android.content.Context
import im.dlg.core.entity.GroupType
import im.dlg.core.entity.Peer
import im.dlg.core.entity.PeerType
import im.dlg.core.viewmodel.ContactRecord
import im.dlg.core.viewmodel.GroupVM
import im.dlg.sdk.R
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.util.Messengers

data class CallConfiguration(
  val callsEnabled: Boolean = true,
  val video: VideoCallConfiguration = VideoCallConfiguration(),
  val groupCallsEnabled: Boolean = false,
  val groupCallsMaxMembers: Int = 5,
  val webRTCConfiguration: WebRTCConfiguration = WebRTCConfiguration(),
  val emojiSecurityEnabled: Boolean = false,
  val holdingEnabled: Boolean = false
) {

  /**
   * Null peers are refused, SIP peers are accepted without checking any configuration flag, and
   * any other peer type is refused.
   */
  fun canCallPeer(peer: Peer?): Boolean {
    if (peer == null) {
      return false
    }
    else if (peer.type == PeerType.PRIVATE) {
      return DialogSDK.get().messenger.users()?.let {
        canCallUser(it.get(peer.id))
      } ?: false
    }
    else if (peer.type == PeerType.GROUP) {
      return DialogSDK.get().messenger.groups()?.let {
        canCallGroup(it.get(peer.id))
      } ?: false
    }
    else if (peer.type == PeerType.SIP) {
      return true
    }
    return false
  }

  /**
   * The checks run top to bottom and the first match decides. The member limit is inclusive: with
   * the default of 5, a group of 5 may be called but a group of 6 may not. A group with an unknown
   * member count is refused.
   */
  fun canCallGroup(group: GroupVM?): Boolean {
    return when {
      !callsEnabled -> false
      !groupCallsEnabled -> false
      group == null -> false
      group.type == GroupType.CHANNEL -> false
      else -> group.membersCount.get()?.let { it <= groupCallsMaxMembers } ?: false
    }
  }

  fun canCallUser(contact: ContactRecord?): Boolean {
    return when {
      !callsEnabled -> false
      contact == null -> false
      contact.isBot -> false
      // Calling one's own account is refused, compared by uid.
      contact.uid == Messengers.currentUid() -> false
      else -> true
    }
  }

  fun userDisabledReason(contact: ContactRecord?, c: Context): String {
    return when {
      !callsEnabled -> c.getString(R.string.call_calls_disabled)
      contact == null -> c.getString(R.string.call_no_such_peer)
      contact.isBot -> c.getString(R.string.call_unable_to_call_bots)
      contact.uid == Messengers.currentUid() -> c.getString(R.string.call_unable_to_call_self)
      else -> ""
    }
  }

  fun peerDisabledReason(peer: Peer?, c: Context): String {
    return when {
      peer == null -> c.getString(R.string.call_no_such_peer)
      else -> when {
        peer.type == PeerType.PRIVATE -> DialogSDK.get().messenger.users()?.let {
          userDisabledReason(it.get(peer.id), c)
        } ?: c.getString(R.string.call_no_such_peer)
        peer.type == PeerType.GROUP -> DialogSDK.get().messenger.groups()?.let {
          groupDisabledReason(it.get(peer.id), c)
        } ?: c.getString(R.string.call_no_such_peer)
        else -> c.getString(R.string.call_no_such_peer)
      }
    }
  }

  fun groupDisabledReason(group: GroupVM?, c: Context): String {
    return when {
      !callsEnabled -> c.getString(R.string.call_calls_disabled)
      !groupCallsEnabled -> c.getString(R.string.call_group_calls_disabled)
      group == null -> c.getString(R.string.call_no_such_peer)
      group.type == GroupType.CHANNEL -> c.getString(R.string.call_channel_calls_disabled)
      else -> group.membersCount.get()?.let {
        when {
          it > groupCallsMaxMembers -> c.getString(R.string.call_too_many_members, groupCallsMaxMembers)
          else -> ""
        }
      } ?: c.getString(R.string.call_no_such_peer)
    }
  }
}
