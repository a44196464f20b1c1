/*
 * Tells whether a node collection holds at least one node; an empty collection gives false.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.functions.Function

object NonEmptyMapper : Function<Collection<PeerConnectionService>, Boolean> {
    override fun apply(it: Collection<PeerConnectionService>) = isNonEmpty(it)

    fun isNonEmpty(it: Collection<PeerConnectionService>) = it.isNotEmpty()
}
