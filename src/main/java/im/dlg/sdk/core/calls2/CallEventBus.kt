package im.dlg.sdk.core.calls2

import im.dlg.core.api.PeerState
import io.reactivex.Observable
import io.reactivex.Observer

interface CallEventBus {
  fun getSignals(): Observable<CallEventBusMessage<PeerState>>

  fun getSignalSink(): Observer<CallEventBusMessage<PeerState>>

  fun getMessages(): Observable<Any>

  fun close()
}
