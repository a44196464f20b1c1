/*
 * Bridges call signaling onto a shared event bus. Signals written to the sink are serialized and
 * sent, and EventBusMessage items on the bus are parsed back into signals.
 */
package im.dlg.sdk.core.calls2

import im.dlg.core.api.PeerState
import im.dlg.core.network.ApiClient
import im.dlg.sdk.core.eventbus.EventBus
import im.dlg.sdk.core.eventbus.UpdateRouter
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.subjects.ReplaySubject

internal class DeviceCallEventBus(eventBusId: String, dialogApi: ApiClient, eventBusModule: UpdateRouter) : EventBus(dialogApi, eventBusModule), CallEventBus {

  /**
   * Replay subjects keep every item, so a late subscriber still sees every signal since
   * construction.
   */
  private val outbound = ReplaySubject.create<CallEventBusMessage<PeerState>>()!!
  private val signals = ReplaySubject.create<CallEventBusMessage<PeerState>>()!!

  override fun getSignals(): Observable<CallEventBusMessage<PeerState>> = signals

  override fun getSignalSink(): Observer<CallEventBusMessage<PeerState>> = outbound

  override fun getMessages(): Observable<Any> = messages

  init {
    // Outgoing signals are serialized onto the bus; incoming bus messages are parsed back into signals.
    outbound.map { msg ->
      logMessage("-> device#${msg.deviceId}: ${msg.signal}")
      Companion.EventBusMessage(msg.deviceId, msg.signal.buildContainer())
    }.subscribe(outgoingMessages)

    messages.ofType(Companion.EventBusMessage::class.java).map {
      // A parse failure errors the map and ends the signals stream.
      val signal = PeerState.parse(it.bytes)
      logMessage("<- device#${it.deviceId}: $signal")
      CallEventBusMessage(it.deviceId, signal)
    }.subscribe(signals)
  }

  /**
   * Init blocks run in order, so both pipelines are subscribed before the bus is joined.
   */
  init {
    joinBus(eventBusId, {})
  }
}
