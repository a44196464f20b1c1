package im.dlg.sdk.core.calls2

import im.dlg.core.api.PeerState
import io.reactivex.functions.Function

object SignalIdentityMapper : Function<CallEventBusMessage<out PeerState>, CallEventBusMessage<PeerState>> {

  @Suppress("UNCHECKED_CAST")
  override fun apply(message: CallEventBusMessage<out PeerState>): CallEventBusMessage<PeerState> {
    return message as CallEventBusMessage<PeerState>
  }
}
