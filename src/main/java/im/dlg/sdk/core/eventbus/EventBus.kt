/*
 * Manages one server-side event bus for this device. It joins the bus over the API, keeps the
 * membership alive by joining again on a timer, sends bytes to devices, and publishes device
 * events as a replayed stream. All work runs on a private HandlerThread, and calls made before the
 * join succeeds are queued, then replayed once busId is set. leaveBus and close both end in
 * stopBus, which completes both streams and quits the thread, so an instance cannot be used again
 * afterwards.
 */
package im.dlg.sdk.core.eventbus

import android.os.Handler
import android.os.HandlerThread
import im.dlg.core.rpc.JoinBusRequest
import im.dlg.core.rpc.LeaveBusRequest
import im.dlg.core.rpc.SendDataRequest
import im.dlg.core.entity.Peer
import im.dlg.core.network.ApiClient
import im.dlg.core.network.RpcTimeoutException
import im.dlg.runtime.Logger2
import im.dlg.sdk.core.RequestExecutor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.ReplaySubject
import java.util.concurrent.TimeUnit

internal open class EventBus(
    private val dialogApi: ApiClient,
    private val eventBusModule: UpdateRouter,
) {
    /**
     * A ReplaySubject, so a late subscriber still gets every event since creation, including
     * StopSignal; its buffer has no bound.
     */
    private val eventSubject: ReplaySubject<Any> = ReplaySubject.create<Any>()

    /**
     * JvmName keeps the Java getter name as getBusMessages.
     */
    @get:JvmName("getBusMessages") val messages: Observable<Any>
        get() = eventSubject

    /**
     * Exposed only as an Observer: callers push outgoing messages into it, and each one becomes a
     * sendToDevice call.
     */
    val outgoingMessages: io.reactivex.Observer<EventBusMessage>
        get() = messageSubject

    /**
     * The subscription is made at construction, so every message pushed is sent through sendData
     * and is queued until the bus is joined.
     */
    private val messageSubject: ReplaySubject<EventBusMessage> = ReplaySubject.create<EventBusMessage>().apply {
        subscribe { sendToDevice(it.deviceId, it.bytes) }
    }

    /**
     * Holds callbacks posted before busId was set. They run in order and are then cleared at the
     * end of joinBusInternal, on the handler thread.
     */
    private var pendingCallbacks: List<() -> Unit> = emptyList()

    /**
     * Started at construction and quit by stopBus. After that, handler is null and every post is
     * silently dropped.
     */
    private var handlerThread: HandlerThread? = HandlerThread("EventBus#${super.hashCode()}").apply { start() }
    private var handler: Handler? = Handler(handlerThread!!.looper)

    private var timeoutSubscription: Disposable? = null

    private var busStartTime: Long = 0

    var busId: String? = null
        private set

    val isJoined get() = busId != null

    val logTag get() = "EventBus#$busId"

    /**
     * Registers with the router before the request is sent, and observes the result back on the
     * bus thread. Returns null once stopBus has run.
     */
    fun joinBus(
        busId: String,
        onSuccess: () -> Unit,
        timeout: Long = DEFAULT_TIMEOUT_MS
    ) = handler?.post {
        eventBusModule.registerBus(busId, this)
        // The timeout is sent to the server along with the bus id.
        RequestExecutor.execute(dialogApi, JoinBusRequest(busId, timeout))
            .observeOn(AndroidSchedulers.from(handler!!.looper))
            .subscribe({ response ->
                joinBusInternal(busId, System.currentTimeMillis(), timeout, true)
                // Called after joinBusInternal, so any queued callbacks have already run.
                onSuccess()
            },
                {
                    Logger2.error("RequestJoinEventBus", it)
                    // Setting busId makes isJoined true, so close runs at once instead of being
                    // queued, and it unregisters the bus and sends a leave request.
                    this.busId = busId
                    close()
                })
    }

    /**
     * With the default 16000 ms, the bus is joined again every 8000 ms. Each attempt has an 800 ms
     * limit and is retried only on RpcTimeoutException. Any other error closes the bus.
     */
    private fun joinBusInternal(busId: String, startTime: Long, timeout: Long, alreadyRegistered: Boolean) {
        this.busId = busId
        busStartTime = startTime
        if (!alreadyRegistered) {
            eventBusModule.registerBus(busId, this)
        }
        // Joins again at half the timeout: keeps this device on the bus
        timeoutSubscription = Observable.interval(timeout / 2, TimeUnit.MILLISECONDS)
            .flatMap { n ->
                RequestExecutor.execute(dialogApi, JoinBusRequest(busId, timeout), timeout / 20)
                    .toObservable()
                    .retry(io.reactivex.functions.Predicate { it is RpcTimeoutException })
            }
            .subscribe({
            },
                {
                    // A rejoin that fails for any reason other than a timeout ends the membership.
                    logMessage(it.message)
                    close()
                })

        // isJoined is now true, so the queued callbacks run directly on this thread rather than
        // being posted again.
        pendingCallbacks.forEach { it.invoke() }
        pendingCallbacks = emptyList()
    }

    private fun cancelPendingTimeout() {
        timeoutSubscription?.dispose()
        timeoutSubscription = null
    }

    /**
     * StopSignal is emitted before completion so subscribers can tell that the bus was stopped. No
     * events or outgoing messages are delivered after this.
     */
    fun stopBus() {
        logMessage("onBusStopped()")
        eventSubject.onNext(StopSignal)
        eventSubject.onComplete()
        messageSubject.onComplete()
        handlerThread?.quit()
        handlerThread = null
        handler = null
    }

    fun sendData(deviceIds: List<Long>, data: ByteArray) {
        runOnHandler {
            // runOnHandler invokes this only while joined, so busId is set when it runs. Send
            // errors are only logged.
            RequestExecutor.execute(dialogApi, SendDataRequest(busId!!, deviceIds, data))
                .subscribe({},
                    { it ->
                        logMessage(it.message)
                    })
        }
    }

    /**
     * Single-device form, used by the outgoingMessages subscription.
     */
    fun sendToDevice(deviceId: Long, data: ByteArray) = sendData(listOf(deviceId), data)

    /**
     * Unlike close, this sends no LeaveBusRequest to the server. If it is called before the join
     * succeeds, it is queued and runs only after the join.
     */
    fun leaveBus() {
        runOnHandler {
            cancelPendingTimeout()
            busId?.let {
                eventBusModule.unregisterBus(it, this)
            }
            busId = null
            stopBus()
        }
    }

    fun close() {
        runOnHandler {
            cancelPendingTimeout()
            busId?.let { safeBusId ->
                eventBusModule.unregisterBus(safeBusId, this)
                // The leave request's errors are only logged; the local teardown below goes ahead
                // regardless.
                RequestExecutor.execute(dialogApi, LeaveBusRequest(safeBusId, 1))
                    .subscribe({},
                        { it ->
                            logMessage(it.message)
                        })
            }
            busId = null
            stopBus()
        }
    }

    fun logMessage(message: String?) {
        // A null message is logged as the text "null".
        Logger2.debug(logTag, message.toString())
    }

    fun onDeviceConnected(deviceId: Long, peer: Peer?) {
        runOnHandler {
            logMessage("onDeviceConnected(deviceId: $deviceId, peer: $peer)")
            // Pushed into the replayed stream on the bus thread, and queued until the bus is
            // joined.
            eventSubject.onNext(EventBusDeviceConnected(deviceId, peer))
        }
    }

    fun onDeviceDisconnected(deviceId: Long, peer: Peer?) {
        runOnHandler {
            logMessage("onDeviceDisconnected(deviceId: $deviceId, peer: $peer)")
            eventSubject.onNext(EventBusDeviceDisconnected(deviceId, peer))
        }
    }

    fun onMessageReceived(messageType: Int?, deviceId: Long?, data: ByteArray) {
        runOnHandler {
            // Messages with no device id are dropped, and messageType is not used.
            if (deviceId != null) {
                eventSubject.onNext(EventBusMessage(deviceId, data))
            }
        }
    }

    // Runs on the bus thread once joined; until then the callback is queued
    private fun runOnHandler(runnable: () -> Unit) {
        handler?.post {
            // isJoined is checked when the runnable runs on the bus thread, not when it is posted.
            if (isJoined) {
                runnable.invoke()
            } else {
                pendingCallbacks += runnable
            }
        }
    }

    companion object {
        /**
         * 16 s by default. It is halved for the rejoin period and divided by 20 for each rejoin
         * request's timeout.
         */
        private const val DEFAULT_TIMEOUT_MS = 16000L

        /**
         * The last item that stopBus emits on messages.
         */
        object StopSignal

        /**
         * Raw bytes from or to one device, used for both incoming events and outgoing messages.
         */
        class EventBusMessage(val deviceId: Long, val bytes: ByteArray) {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is EventBusMessage) return false

                if (deviceId != other.deviceId) return false
                if (bytes != other.bytes) return false

                return true
            }

            override fun hashCode(): Int {
                var result = deviceId.hashCode()
                result = 31 * result + bytes.contentHashCode()
                return result
            }

            override fun toString(): String {
                // contentToString prints the bytes themselves rather than the array reference.
                return "EventBusMessage(deviceId=$deviceId, bytes=${bytes.contentToString()})"
            }
        }

        /**
         * Emitted on messages when a device connects; peer may be null.
         */
        class EventBusDeviceConnected(val deviceId: Long, val peer: Peer?) {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is EventBusDeviceConnected) return false

                if (deviceId != other.deviceId) return false
                if (peer != other.peer) return false

                return true
            }

            override fun hashCode(): Int {
                var result = deviceId.hashCode()
                // A null peer adds 0 to the hash.
                result = 31 * result + (peer?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String {
                return "EventBusDeviceConnected(deviceId=$deviceId, peer=$peer)"
            }
        }

        /**
         * Emitted on messages when a device disconnects; peer may be null.
         */
        class EventBusDeviceDisconnected(val deviceId: Long, val peer: Peer?) {
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is EventBusDeviceDisconnected) return false

                if (deviceId != other.deviceId) return false
                if (peer != other.peer) return false

                return true
            }

            override fun hashCode(): Int {
                var result = deviceId.hashCode()
                result = 31 * result + (peer?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String {
                return "EventBusDeviceDisconnected(deviceId=$deviceId, peer=$peer)"
            }
        }
    }
}
