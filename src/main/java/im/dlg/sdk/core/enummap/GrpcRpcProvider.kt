/*
 * Adapts the SDK's RpcProvider calls onto gRPC stubs that all share one EndpointChannel. Device
 * registration and sendRequest use future stubs, and their ListenableFutures are turned into
 * cancellable Promises. The streaming calls pass each server message on to the caller's callback.
 * Calls that use a session token carry it in an x-auth-ticket header. Every error goes through
 * mapRpcError and then toException, so a gRPC status turns into an RpcCodeException. Each call
 * builds its stub from channelWrapper.channel at call time, so destroy, reInitChannelWrapper and
 * updateEndpoints affect the calls made after them.
 */
package im.dlg.sdk.core.enummap

import app.typing.ObsoleteGrpc
import app.typing.RegistrationGrpc
import app.typing.RegistrationProto
import app.typing.TypingProto
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.google.protobuf.ByteString
import com.google.protobuf.BytesValue
import com.google.protobuf.Empty
import im.dlg.core.rpc.PeerUpdater
import im.dlg.core.rpc.RpcCallback
import im.dlg.core.rpc.RpcProvider
import im.dlg.core.rpc.RpcResult
import im.dlg.core.rpc.UpdateCallback
import im.dlg.core.rpc.exceptions.RpcCodeException
import im.dlg.runtime.Logger2
import im.dlg.runtime.promise.Promise
import im.dlg.runtime.promise.ResolverAction
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.core.auth.CertificateManager
import io.grpc.Metadata
import io.grpc.Status
import io.grpc.StatusRuntimeException
import io.grpc.stub.AbstractStub
import io.grpc.stub.MetadataUtils
import io.grpc.stub.StreamObserver
import java.util.concurrent.TimeUnit

class GrpcRpcProvider constructor(private val channelWrapper: EndpointChannel) : RpcProvider {

    private val providerName = "AndroidRpcProvider"

    /**
     * Deadline in milliseconds for the registration calls, read again on each call: 5000 (5 s)
     * while DialogSDK reports a connection, otherwise 120000 (2 min).
     */
    private val timeout: Long
        get() = if (DialogSDK.get().isConnected()) 5000L else 120000L

    /**
     * The returned updater is the PeerCommandSender wrapping the outgoing half of the weakUpdates
     * stream opened by subscribeUpdates.
     */
    override fun createPeerUpdater(callback: UpdateCallback, token: String): PeerUpdater {
        return subscribeUpdates(callback, token)
    }

    override fun registerDevice(): Promise<RpcResult> {
        val clientInfo = RegistrationProto.RegisterDeviceRequest.newBuilder()
        val key = ByteArray(32)
        clientInfo.setClientPk(ByteString.copyFrom(key))
        // Deadline uses the timeout getter at call time, so a call made while disconnected gets
        // 120 s rather than 5 s.
        val future = RegistrationGrpc.newFutureStub(channelWrapper.channel)
                .withDeadlineAfter(timeout, TimeUnit.MILLISECONDS)
                .registerDevice(clientInfo.build())

        return futureToPromise(future)
    }

    /**
     * Sends the caller's app id and public key; the deadline and the result handling are the same
     * as in registerDevice.
     */
    override fun registerDeprecatedDevice(deviceId: Long, publicKey: ByteArray): Promise<RpcResult> {
        val clientInfo = RegistrationProto.RegisterDeprecatedDeviceRequest.newBuilder()
                .setAppId(deviceId)
                .setClientPk(ByteString.copyFrom(publicKey))
        val future = RegistrationGrpc.newFutureStub(channelWrapper.channel)
                .withDeadlineAfter(timeout, TimeUnit.MILLISECONDS)
                .registerDeprecatedDevice(clientInfo.build())

        return futureToPromise(future)
    }

    /**
     * Bridges a registration future into a Promise that resolves with the server token and server
     * public key, or fails with the mapped exception. Callbacks run on directExecutor, which is
     * the thread that completes the future. Cancelling the Promise cancels the future with
     * interruption allowed.
     */
    private fun futureToPromise(f: ListenableFuture<RegistrationProto.RegistrationResponse>): Promise<RpcResult> {
        val resolver = ResolverAction { r ->
            Futures.addCallback(f, object : FutureCallback<RegistrationProto.RegistrationResponse> {
                override fun onSuccess(serverToken: RegistrationProto.RegistrationResponse?) {
                    r.resolve(RpcResult(serverToken!!.token, serverToken.serverPk.toByteArray()))
                }

                override fun onFailure(throwable: Throwable) {
                    r.error(toException(mapRpcError(throwable)))
                }
            }, MoreExecutors.directExecutor())
        }
        return object : Promise<RpcResult>(resolver) {
            override fun onCancel() {
                f.cancel(true)
            }
        }
    }

    /**
     * Sends an opaque byte payload wrapped in a BytesValue through the obsolete unary call and
     * resolves with the reply bytes. Unlike registration, the deadline is the caller's timeoutSec
     * in seconds, e.g. 30 gives a 30 s deadline.
     */
    override fun sendRequest(request: ByteArray, token: String, timeoutSec: Int): Promise<ByteArray> {
        val payload = BytesValue.newBuilder().setValue(ByteString.copyFrom(request)).build()
        val updates = attachAuthHeader(token, ObsoleteGrpc.newFutureStub(channelWrapper.channel)
                .withDeadlineAfter(timeoutSec.toLong(), TimeUnit.SECONDS)).obsolete(payload)
        val resolver = ResolverAction { r ->
            Futures.addCallback(updates, object : FutureCallback<BytesValue> {
                override fun onSuccess(result: BytesValue?) {
                    r.resolve(result!!.value.toByteArray())
                }

                override fun onFailure(throwable: Throwable) {
                    r.error(toException(mapRpcError(throwable)))
                }
            }, MoreExecutors.directExecutor())
        }

        // Cancelling the returned Promise cancels the underlying gRPC future, which ends the call.
        return object : Promise<ByteArray>(resolver) {
            override fun onCancel() {
                updates.cancel(true)
            }
        }
    }

    /**
     * Opens a server stream without a request body. Each SeqUpdate hands only the raw bytes of its
     * obsoleteUpdate to the callback, and the stream's end or failure is reported once through
     * onComplete or onError.
     */
    override fun subscribeSeqUpdates(callback: RpcCallback, token: String) {
        val updates = attachAuthHeader(token, ObsoleteGrpc.newStub(channelWrapper.channel))
        updates.seqUpdates(Empty.getDefaultInstance(), object : StreamObserver<TypingProto.SeqUpdate> {

            override fun onNext(value: TypingProto.SeqUpdate) {
                callback.onResult(value.obsoleteUpdate.value.toByteArray())
            }

            override fun onError(t: Throwable) {
                callback.onError(toException(mapRpcError(t)))
            }

            override fun onCompleted() {
                callback.onComplete()
            }
        })
    }

    /**
     * Opens the bidirectional weakUpdates stream. Server events go to the callback, and the
     * returned PeerCommandSender writes commands into the same call.
     */
    fun subscribeUpdates(callback: UpdateCallback, token: String): PeerCommandSender {
        val updates = attachAuthHeader(token, ObsoleteGrpc.newStub(channelWrapper.channel))
        val weakObserver = updates.weakUpdates(object : StreamObserver<TypingProto.TypingEvent> {
            override fun onNext(value: TypingProto.TypingEvent) {
                // The checks run in a fixed order and only the first field present is converted,
                // so one event gives at most one onUpdate call, always with the event's timestamp.
                if (value.hasGroupOnline()) {
                    callback.onUpdate(value.timestamp, ObsoleteConverters.convertGroupOnline(value.groupOnline))
                } else if (value.hasTyping()) {
                    callback.onUpdate(value.timestamp, ObsoleteConverters.convertTyping(value.typing))
                } else if (value.hasUserLastSeen()) {
                    callback.onUpdate(value.timestamp, ObsoleteConverters.convertUserLastSeen(value.userLastSeen))
                } else if (value.hasBusDeviceConnected()) {
                    callback.onUpdate(value.timestamp, ObsoleteConverters.convertDeviceConnected(value.busDeviceConnected))
                } else if (value.hasBusMessage()) {
                    callback.onUpdate(value.timestamp, ObsoleteConverters.convertBusMessage(value.busMessage))
                } else if (value.hasBusDeviceDisconnected()) {
                    callback.onUpdate(value.timestamp, ObsoleteConverters.convertBusDeviceDisconnected(value.busDeviceDisconnected))
                } else if (value.hasBusDisposed()) {
                    callback.onUpdate(value.timestamp, ObsoleteConverters.convertBusDisposed(value.busDisposed))
                } else if (value.hasForceReload()) {
                    callback.onUpdate(value.timestamp, ObsoleteConverters.convertForceReload(value.forceReload))
                } else if (value.hasIncomingCall()) {
                    callback.onUpdate(value.timestamp, ObsoleteConverters.convertIncomingCall(value.incomingCall))
                } else if (value.hasCallHandled()) {
                    callback.onUpdate(value.timestamp, ObsoleteConverters.convertCallHandled(value.callHandled))
                } else if (value.hasCallDisposed()) {
                    callback.onUpdate(value.timestamp, ObsoleteConverters.convertCallDisposed(value.callDisposed))
                } else {
                    // An event with none of the known fields is only logged; the callback is not
                    // invoked and the stream stays open.
                    Logger2.warn(providerName, "Unhandled update box: " + value)
                }
            }

            override fun onError(t: Throwable) {
                callback.onError(toException(mapRpcError(t)))
            }

            override fun onCompleted() {
                callback.onComplete()
            }
        })
        // weakObserver is the request side of the call; commands sent through it travel on this
        // same stream.
        return PeerCommandSender(weakObserver)
    }

    /**
     * Builds a fresh Metadata for each stub and attaches the token as the x-auth-ticket ASCII
     * header. The stub it returns is a new one, so the caller must use the result and not the stub
     * it passed in.
     */
    private fun <T : AbstractStub<T>> attachAuthHeader(token: String, stub: T): T {
        val header = Metadata()
        val headerKey = Metadata.Key.of("x-auth-ticket", Metadata.ASCII_STRING_MARSHALLER)
        header.put(headerKey, token)
        return MetadataUtils.attachHeaders(stub, header)
    }

    /**
     * A StatusRuntimeException becomes an RpcCodeException that carries the numeric status code,
     * e.g. UNIMPLEMENTED gives 12, and keeps the original as its cause. Any other Throwable passes
     * through unchanged.
     */
    private fun mapRpcError(e: Throwable): Throwable {
        var e = e
        if (e is StatusRuntimeException) {
            // An UNIMPLEMENTED status destroys the shared channel as a side effect, which affects
            // every other call on this provider.
            if (e.status.code == Status.Code.UNIMPLEMENTED) {
                channelWrapper.destroy()
            }
            e = RpcCodeException(e.status.code.value(), e.message, e)
        }
        return e
    }

    /**
     * Promise errors and callbacks need an Exception, so a Throwable that is not one (such as an
     * Error) is wrapped rather than passed on as is.
     */
    private fun toException(e: Throwable): Exception {
        return if (e is Exception) {
            e
        } else Exception(e)
    }

    /**
     * Returns whatever the channel wrapper reports for the new endpoint list.
     */
    override fun updateEndpoints(endpoints: Array<String>): Boolean {
        return channelWrapper.updateEndpoints(endpoints)
    }

    fun destroy() {
        channelWrapper.destroy()
    }

    // opens the channel anew (with the client certificate once one is chosen)
    fun reInitChannelWrapper() {
        channelWrapper.ensureConnected()
    }

    /**
     * Exposes the channel wrapper's CertificateManager; the provider keeps no auth state of its
     * own.
     */
    fun getAuthState(): CertificateManager {
        return channelWrapper.authManager
    }
}
