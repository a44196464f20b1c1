package im.dlg.sdk.core

import im.dlg.core.network.ApiClient
import im.dlg.core.network.RpcCallback
import im.dlg.core.network.RpcException
import im.dlg.core.network.parser.RpcRequest
import im.dlg.core.network.parser.RpcResponse
import im.dlg.runtime.Logger2
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableHelper
import io.reactivex.l_2
import io.reactivex.n
import java.util.concurrent.atomic.AtomicReference

internal class ApiRequestObservable<T : RpcResponse>(private val api: ApiClient,
                                                     private val request: RpcRequest<T>,
                                                     private val timeout: Long) : l_2<T>() {
    override fun a(observer: n<in T>) {
        observer.a(RequestSubscriber(observer, api, request, timeout))
    }

    internal class RequestSubscriber<T : RpcResponse>(
            private val downstream: n<in T>,
            private val api: ApiClient,
            private val request: RpcRequest<T>,
            private val timeout: Long
    ) : AtomicReference<Disposable>(), RpcCallback<T>, Disposable {

        // id of the pending request, used to cancel it on dispose
        private val callId = api.sendRequest(request, this, timeout)

        override fun onResponse(response: T) {
            downstream.d_(response)
        }

        override fun onError(e: RpcException) {
            Logger2.error("Promise", e)
            downstream.at_()
        }

        override fun dispose() {
            api.cancelRequest(callId)
            DisposableHelper.dispose(this)
        }

        override fun isDisposed(): Boolean = get() === DisposableHelper.DISPOSED

        companion object {
            private const val serialVersionUID = 1L
        }
    }
}
