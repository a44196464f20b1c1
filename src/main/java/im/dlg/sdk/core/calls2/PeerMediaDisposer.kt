/*
 * Closes a peer session; PeerNode.close applies it to the created session.
 */
package im.dlg.sdk.core.calls2

import io.reactivex.functions.Consumer

internal object PeerMediaDisposer : Consumer<PeerSession> {

    override fun accept(it: PeerSession) {
        it.close()
    }

}
