/*
 * Wraps one ApiClient RPC call as a Single. Subscribing creates an RpcObserver, whose field
 * initializer calls api.execute with the observer itself as callback. The request is therefore
 * sent before onSubscribe reaches the downstream. The callback's onResponse and onError map to
 * onSuccess and onError. The id returned by execute is kept so dispose can cancel that call.
 */
package im.dlg.sdk.core

import im.dlg.core.network.ApiClient
import im.dlg.core.network.RpcCallback
import im.dlg.core.network.RpcException
import im.dlg.core.network.parser.RpcRequest
import im.dlg.core.network.parser.RpcResponse
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableHelper
import java.util.concurrent.atomic.AtomicReference

internal class RpcSingle<T : RpcResponse>(private val api: ApiClient, private val request: RpcRequest<out T>, private val timeout: Long) : Single<T>() {

    @Suppress("UNCHECKED_CAST")
    override fun subscribeActual(s: SingleObserver<in T>) {
        // The request is declared RpcRequest<out T>, so it is cast to RpcRequest<T> to match the
        // callback type RpcCallback<T>.
        s.onSubscribe(RpcObserver(s, api, request as RpcRequest<T>, timeout))
    }

    internal class RpcObserver<T : RpcResponse>(
        private val actual: SingleObserver<in T>,
        private val api: ApiClient,
        private val request: RpcRequest<T>,
        private val timeoutMillis: Long) : AtomicReference<Disposable>(), RpcCallback<T>, Disposable {

        companion object {
            private const val serialVersionUID = 1L
        }

        /**
         * Evaluated at construction, so the request starts as soon as subscribeActual builds this
         * observer.
         */
        private val subscription: Long = api.execute(request, this, timeoutMillis)

        override fun onResponse(response: T) = actual.onSuccess(response)

        override fun onError(e: RpcException) = actual.onError(e)

        override fun dispose() {
            // Cancels the pending call by the id from execute, then stores the DISPOSED marker
            // that isDisposed reads.
            api.cancel(subscription)
            DisposableHelper.dispose(this)
        }

        override fun isDisposed(): Boolean = get() === DisposableHelper.DISPOSED
    }
}
