/*
 * Routes an incoming link Uri to callbacks the caller supplies: callers chain onMessage and
 * onText, then call handle. A host containing "resolve" starts a short-name lookup through the
 * messenger, and its asynchronous result reaches the message callback. A host containing "join"
 * passes its token query value to the text callback.
 */
package im.dlg.sdk.util

import android.net.Uri
import im.dlg.runtime.function.ResultCallback
import im.dlg.runtime.promise.Promise as ValueSource
import im.dlg.core.entity.Peer

class DeepLinkHandler(private val data: Uri?) {

    /**
     * Both callbacks default to no-ops, so handle works even if none is registered.
     */
    private var messageHandler: (Peer) -> Unit = {}
    private var textHandler: (String) -> Unit = {}

    fun onMessage(function: (Peer) -> Unit): DeepLinkHandler {
        messageHandler = function
        return this
    }

    fun onText(function: (String) -> Unit): DeepLinkHandler {
        textHandler = function
        return this
    }

    fun handle() {
        data ?: return
        data.scheme ?: return

        // Host matching is case-sensitive and "resolve" is checked first, so a host containing
        // both words never reaches the join branch. A missing token is ignored.
        when {
            data.host contains "resolve" -> handleShortName(data)
            data.host contains "join" -> data.getQueryParameter("token")?.let { dispatchText(it) }
        }
    }

    private fun dispatchText(text: String) = textHandler.invoke(text)

    private fun handleShortName(data: Uri) {
        if ((data.query ?: "") contains "shortname") {
            val peer = Messengers.messenger().resolveShortName(data.getQueryParameter("shortname"))
            // A null lookup result is dropped, and errors only print a stack trace through
            // CallbackAdapter.
            peer.subscribe { value -> value?.let { messageHandler.invoke(it) } }
        }
    }

    private infix fun String.contains(other: String): Boolean =
        this.contains(other, ignoreCase = false)

    private fun <T> ValueSource<T>.subscribe(block: (T) -> Unit) =
        subscribe(CallbackAdapter(block))

    private fun <T> ValueSource<T>.subscribe(cb: ResultCallback<T>) =
        then(cb)

    companion object

    private class CallbackAdapter<T> constructor(private val callback: (T) -> Unit) : ResultCallback<T> {
        override fun onError(e: Exception?) {
            if (e != null) e.printStackTrace()
        }

        override fun onResult(result: T) {
            callback.invoke(result)
        }
    }
}
