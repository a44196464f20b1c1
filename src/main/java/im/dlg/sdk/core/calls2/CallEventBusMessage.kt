package im.dlg.sdk.core.calls2

import im.dlg.core.api.DeviceEvent
import im.dlg.core.api.DeviceState
import im.dlg.core.api.PeerEvent
import im.dlg.core.api.PeerIdState
import im.dlg.core.api.PeerState

data class CallEventBusMessage<out T : PeerState>(
  val deviceId: Long,
  val signal: T
) {
  // Signals that carry their own peer id use it; all others fall back to the device id.
  fun getPeerId(): Long {
    return when (signal) {
      is PeerIdState -> signal.peerId
      is DeviceState -> signal.peerId
      is DeviceEvent -> signal.peerId
      is PeerEvent -> signal.peerId
      else -> deviceId
    }
  }
}
