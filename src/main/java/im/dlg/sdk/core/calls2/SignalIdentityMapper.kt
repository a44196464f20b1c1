package im.dlg.sdk.core.calls2

import im.dlg.core.api.PeerState
import io.reactivex.functions.Function

object SignalIdentityMapper : Function<CallEventBusMessage<out PeerState>, CallEventBusMessage<PeerState>> {

  @Suppress("UNCHECKED_CAST")
  override fun apply(message: CallEventBusMessage<out PeerState>): CallEventBusMessage<PeerState> {
    return message as CallEventBusMessage<PeerState>
  }

  /** The same messages, typed as the signal class the preceding filter let through. */
  @Suppress("UNCHECKED_CAST")
  fun <T : PeerState> of(signalClass: Class<T>): Function<CallEventBusMessage<out PeerState>, CallEventBusMessage<T>> =
    Function { message -> message as CallEventBusMessage<T> }
}
