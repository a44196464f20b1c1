/*
 * A predicate that passes only messages whose signal is an instance of signalClass, subclasses
 * included.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.api.PeerState
import io.reactivex.functions.Predicate

class SignalClassFilter(private val signalClass: Class<*>) : Predicate<CallEventBusMessage<out PeerState>> {

  override fun test(message: CallEventBusMessage<out PeerState>): Boolean {
    return signalClass.isInstance(message.signal)
  }
}
