/*
 * Holds one peer shown in discover results, with its kind, title and optional details; PeerType
 * prints as its lowercase label, so GROUP.toString() gives "group".
 */
package im.dlg.sdk.discover

import im.dlg.core.entity.Peer

data class DiscoverCard(
    val type: PeerType,
    val peer: Peer,
    val title: String,
    val token: String?,
    val shortname: String?,
    val avatar: String?,
    val joined: Boolean?,
    val members: Int?,
    val creator: String?,
    val description: String?
  ) {
  enum class PeerType(private val label: String) {
    USER("user"),
    BOT("bot"),
    GROUP("group"),
    CHANNEL("channel");

    override fun toString(): String {
      return this.label
    }
  }
}
