package im.dlg.sdk.controllers.search.sort

import im.dlg.core.entity.PeerType

/**
 * Weights that order search results: chats found on this device come before those the server
 * found, and within each people before groups before anything else.
 */
object SortWeights {

    @JvmStatic
    fun weightFor(type: PeerType, global: Boolean): Long {
        val byType = when (type) {
            PeerType.PRIVATE -> 3L
            PeerType.GROUP -> 2L
            else -> 1L
        }
        return if (global) byType else byType + 10L
    }

    /** A chat found only by its messages' text. */
    object UnknownPeer {
        @JvmStatic
        fun weight(): Long = 0L
    }
}
