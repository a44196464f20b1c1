package im.dlg.sdk.core.push

import im.dlg.core.api.rpc.RequestRegisterPush
import im.dlg.core.network.ApiClient
import im.dlg.runtime.Log
import im.dlg.sdk.core.request
import im.dlg.sdk.core.wrap
import io.reactivex.Completable
import io.reactivex.functions.Consumer

class PushRegistrar(private val api: ApiClient) {
    /**
     * Push token of the last successful registration
     */
    var pushToken: String = ""

    /**
     * Register push on backend ([RequestRegisterPush])
     */

    fun registerPush(id: Long, token: String): Completable {
        return api.request(RequestRegisterPush(id, token))
            .doOnSuccess {
                pushToken = token
            }
            .doOnError(PushErrorLogger)
            .wrap(Int.MAX_VALUE, 15000L)
            .toCompletable()
    }

    private object PushErrorLogger : Consumer<Throwable> {
        override fun accept(exception: Throwable) {
            Log.e("PushModule", exception)
        }
    }

}
