/*
 * Wraps a single RPC request as an RxJava Maybe. Subscribing creates a RequestSubscriber, which
 * sends the request as soon as it is constructed and keeps the returned call id. A response is
 * delivered as onSuccess. An RPC error is logged and ends the stream with onComplete rather than
 * onError. Disposing cancels the pending call by that id.
 */
package im.dlg.sdk.core

import im.dlg.core.network.ApiClient
import im.dlg.core.network.RpcCallback
import im.dlg.core.network.RpcException
import im.dlg.core.network.parser.RpcRequest
import im.dlg.core.network.parser.RpcResponse
import im.dlg.runtime.Logger2
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableHelper
import io.reactivex.Maybe
import io.reactivex.MaybeObserver
import java.util.concurrent.atomic.AtomicReference

internal class ApiRequestObservable<T : RpcResponse>(private val api: ApiClient,
                                                     private val request: RpcRequest<T>,
                                                     private val timeout: Long) : Maybe<T>() {
    override fun subscribeActual(observer: MaybeObserver<in T>) {
        observer.onSubscribe(RequestSubscriber(observer, api, request, timeout))
    }

    internal class RequestSubscriber<T : RpcResponse>(
            private val downstream: MaybeObserver<in T>,
            private val api: ApiClient,
            private val request: RpcRequest<T>,
            private val timeout: Long
    ) : AtomicReference<Disposable>(), RpcCallback<T>, Disposable {

        // id of the pending request, used to cancel it on dispose
        private val callId = api.execute(request, this, timeout)

        override fun onResponse(response: T) {
            downstream.onSuccess(response)
        }

        /**
         * The observer sees an empty completion on failure, not an error.
         */
        override fun onError(e: RpcException) {
            Logger2.error("Promise", e)
            downstream.onComplete()
        }

        override fun dispose() {
            api.cancel(callId)
            // Marks this reference as DISPOSED, which is exactly what isDisposed checks.
            DisposableHelper.dispose(this)
        }

        override fun isDisposed(): Boolean = get() === DisposableHelper.DISPOSED

        companion object {
            private const val serialVersionUID = 1L
        }
    }
}
