/*
 * Turns a list of messages into one asynchronous load of two message lists around a chosen
 * message's date. The anchor message is picked from the list, its date goes to the request center,
 * and the request's two parts are run together and returned as a pair.
 */
package im.dlg.ui.elegant.views.fragments

import im.dlg.core.entity.Message
import im.dlg.runtime.history.requests.MessageRequestCenter
import im.dlg.sdk.core.RequestExecutor
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function

private class LoadMessagePairFunction(private val lastMessage: Message, private val messageRequestCenter: MessageRequestCenter<Message>) : Function<List<Message>, Single<Pair<List<Message>, List<Message>>>> {

    override fun apply(value: List<Message>): Single<Pair<List<Message>, List<Message>>> {
        // An empty list falls back to lastMessage. Otherwise the middle element is used: for 5
        // items lastIndex 4 gives index 2, and for 4 items lastIndex 3 gives index 1, the lower
        // middle.
        val message = if (value.isEmpty())
            lastMessage
        else
            value[value.lastIndex / 2]

        val messageReqCenter = messageRequestCenter.request(message.date)
        // Single.zip emits only after both requests succeed, and it fails if either one fails.
        return Single.zip(
                RequestExecutor.toSingle(messageReqCenter.first),
                RequestExecutor.toSingle(messageReqCenter.second) as SingleSource<List<Message>>,
                BiFunction<List<Message>, List<Message>, Pair<List<Message>, List<Message>>> { t1, t2 -> Pair(t1, t2) }
        )
    }
}
