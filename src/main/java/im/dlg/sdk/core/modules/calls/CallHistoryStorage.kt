package im.dlg.sdk.core.modules.calls

import im.dlg.core.Messenger
import im.dlg.runtime.platform.AppContextProvider
import im.dlg.sdk.core.calls.CallHistoryDataBase
import im.dlg.sdk.core.calls.CallHistoryModule
import java.util.WeakHashMap

private val historyModules = WeakHashMap<Messenger, CallHistoryModule>()

/**
 * The call history kept in the Room database "call_history.db".
 */
fun Messenger.callsStorage(): CallHistoryDataBase = CallHistoryDataBase.getDatabase(AppContextProvider.getContext())

/**
 * This client's call history module: pages the history from the server into callsStorage().
 */
fun Messenger.callHistoryModule(): CallHistoryModule = synchronized(historyModules) {
    historyModules.getOrPut(this) { CallHistoryModule(moduleContext, callsStorage()) }
}
