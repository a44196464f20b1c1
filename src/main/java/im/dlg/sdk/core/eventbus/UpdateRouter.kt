/*
 * Delivers bus updates from the messenger's update stream to the EventBus registered for each bus
 * id. Updates for ids not yet registered are held until registerBus replays them in arrival order.
 * bind starts the stream and unbind stops it, and routing runs on the computation scheduler.
 * routeUpdate and registerBus share the object's lock, so a replay cannot interleave with live
 * routing.
 */
package im.dlg.sdk.core.eventbus

import im.dlg.core.entity.updates.BusDeviceConnected
import im.dlg.core.entity.updates.BusDeviceDisconnected
import im.dlg.core.entity.updates.BusDisposed
import im.dlg.core.entity.updates.BusMessage
import im.dlg.core.network.parser.CbusUpdate
import im.dlg.core.Messenger
import io.reactivex.disposables.Disposable
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap

class UpdateRouter {
    private var subscription: Disposable? = null

    private val busesById: ConcurrentHashMap<String, EventBus> = ConcurrentHashMap()

    // key - bus id, value - updates received before the bus was registered
    private val pendingUpdates: ConcurrentHashMap<String, LinkedList<CbusUpdate>> =
        ConcurrentHashMap()

    fun bind(messenger: Messenger) {
        // Filtering before observeOn keeps non-bus updates off the computation scheduler.
        subscription = messenger.observeUpdates()
            .filter { UpdateFilter.isRoutable(it) }
            .observeOn(io.reactivex.schedulers.Schedulers.computation())
            .subscribe { routeUpdate(it) }
    }

    fun unbind() {
        subscription?.dispose()
        subscription = null
    }

    // Routing and registering hold one lock, so no update is queued for a bus once it is registered
    @Synchronized
    private fun routeUpdate(update: CbusUpdate) {
        if (update is BusMessage) {
            val eventBus = busesById[update.busId]
            if (eventBus != null) {
                eventBus.onMessageReceived(update.senderId, update.senderDeviceId, update.message)
            } else {
                queuePending(update.busId, update)
            }
        } else if (update is BusDeviceConnected) {
            val eventBus = busesById[update.busId]
            if (eventBus != null) {
                eventBus.onDeviceConnected(update.deviceId, update.peer)
            } else {
                queuePending(update.busId, update)
            }
        } else if (update is BusDeviceDisconnected) {
            val eventBus = busesById[update.busId]
            if (eventBus != null) {
                eventBus.onDeviceDisconnected(
                    update.deviceId,
                    update.peer)
            } else {
                queuePending(update.busId, update)
            }
        } else if (update is BusDisposed) {
            val eventBus = busesById[update.busId]
            if (eventBus != null) {
                eventBus.close()
            } else {
                queuePending(update.busId, update)
            }
        }
    }

    /**
     * Only reached from routeUpdate under its lock, which is what keeps the unsynchronised
     * LinkedList consistent.
     */
    private fun queuePending(busId: String, update: CbusUpdate) {
        val updates = pendingUpdates.getOrPut(busId) { LinkedList() }

        updates.add(update)
    }

    @Synchronized
    internal fun registerBus(busId: String, eventBus: EventBus) {
        // The bus is stored before the queue is drained, so each replayed update finds it and is
        // delivered rather than queued again. For example, two messages queued for b are delivered
        // in order when b registers. The nested routeUpdate call re-enters the lock this thread
        // already holds.
        busesById[busId] = eventBus
        pendingUpdates.remove(busId)?.forEach {
            routeUpdate(it)
        }
    }

    internal fun unregisterBus(busId: String, eventBus: EventBus) {
        // Removes only if the id still maps to this same bus, so unregistering an older bus leaves
        // a newer one under that id in place.
        busesById.remove(busId, eventBus)
    }

    private object UpdateFilter {
        /**
         * Must cover the same four types routeUpdate handles; anything it rejects never reaches
         * the router.
         */
        fun isRoutable(it: CbusUpdate): Boolean {
            return it is BusMessage ||
                    it is BusDeviceConnected ||
                    it is BusDeviceDisconnected ||
                    it is BusDisposed
        }
    }
}
