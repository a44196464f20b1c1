/*
 * Supplies the cards for the discover list as an asynchronous result.
 */
package im.dlg.sdk.peer.switchmap

import im.dlg.runtime.promise.Promise as ValueSource
import im.dlg.sdk.discover.DiscoverCard

interface DiscoverRepository {
    fun loadDialogs(): ValueSource<List<DiscoverCard>>
}
