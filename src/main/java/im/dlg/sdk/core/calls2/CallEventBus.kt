/*
 * Contract for a call signaling channel: raw inbound bus messages, parsed inbound signals, an
 * observer for outgoing signals, and close(). The three properties only delegate to those getters.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.api.PeerState
import io.reactivex.Observable
import io.reactivex.Observer

interface CallEventBus {
  fun getSignals(): Observable<CallEventBusMessage<PeerState>>

  fun getSignalSink(): Observer<CallEventBusMessage<PeerState>>

  fun getMessages(): Observable<Any>

  fun close()

  val incoming: Observable<Any>
    get() = getMessages()

  val incomingSignaling: Observable<CallEventBusMessage<PeerState>>
    get() = getSignals()

  val outgoingSignaling: Observer<CallEventBusMessage<PeerState>>
    get() = getSignalSink()
}
