/*
 * Turns a core peer type and a self flag into a numeric weight for search: a group that is self
 * gets 1, a private peer that is self 2, another group 3, and another private peer 4. Any other
 * core type gets 0.
 */
package im.dlg.sdk.controllers.search.peers

/*
 * Peer type for search algorithm.
 */
sealed class PeerType {
    object GroupSelf : PeerType() {
        fun weight(): Long {
            return 1L
        }
    }

    object PrivateSelf : PeerType() {
        fun weight(): Long {
            return 2L
        }
    }

    object GroupOther : PeerType() {
        fun weight(): Long {
            return 3L
        }
    }

    object PrivateOther : PeerType() {
        fun weight(): Long {
            return 4L
        }
    }

    object UnknownPeer : PeerType() {
        fun weight(): Long {
            return 0L
        }
    }

    companion object {
        /**
         * For example, weightFor(PRIVATE, false) resolves to PrivateOther and returns 4, while an
         * unlisted core type returns 0 whatever the self flag is.
         */
        fun weightFor(peerType: im.dlg.core.entity.PeerType, isSelf: Boolean): Long {
            return when (peerType) {
                im.dlg.core.entity.PeerType.GROUP -> if (isSelf) GroupSelf.weight() else GroupOther.weight()
                im.dlg.core.entity.PeerType.PRIVATE -> if (isSelf) PrivateSelf.weight() else PrivateOther.weight()
                else -> UnknownPeer.weight()
            }
        }
    }
}
