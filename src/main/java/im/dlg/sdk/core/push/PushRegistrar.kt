/*
 * Registers a push token with the backend through ApiClient and keeps the token once the server
 * accepts it. Errors are logged by PushErrorLogger before retryWithDelay handles them.
 */
package im.dlg.sdk.core.push

import im.dlg.core.rpc.RegisterPushRequest
import im.dlg.core.network.ApiClient
import im.dlg.runtime.Logger2 as Log
import im.dlg.sdk.core.requestSingle
import im.dlg.sdk.core.retryWithDelay
import io.reactivex.Completable
import io.reactivex.functions.Consumer

class PushRegistrar(private val api: ApiClient) {
    /**
     * Push token of the last successful registration
     */
    var pushToken: String = ""

    /**
     * Register push on backend ([RegisterPushRequest])
     */

    fun registerPush(id: Long, token: String): Completable {
        return api.requestSingle(RegisterPushRequest(id, token))
            .doOnSuccess {
                // Set only on success, so pushToken keeps the previous token while a new one is
                // being retried.
                pushToken = token
            }
            .doOnError(PushErrorLogger)
            .retryWithDelay(Int.MAX_VALUE, 15000L)
            .toCompletable()
    }

    private object PushErrorLogger : Consumer<Throwable> {
        override fun accept(exception: Throwable) {
            Log.error("PushModule", exception)
        }
    }

}
