package im.dlg.sdk.core.modules.calls

import im.dlg.core.Messenger
import im.dlg.core.entity.Peer
import im.dlg.runtime.platform.AppContextProvider
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.controllers.calls.CallAction
import im.dlg.sdk.core.calls2.CallModule
import im.dlg.sdk.core.eventbus.UpdateRouter
import java.util.WeakHashMap

private val callModules = WeakHashMap<Messenger, CallModule>()

/**
 * This client's calls: made on first use, bound to the client's updates (incoming calls, the
 * calls' event buses) from then on.
 */
val Messenger.callModule: CallModule
    get() = synchronized(callModules) {
        callModules.getOrPut(this) {
            val router = UpdateRouter()
            router.bind(this)
            val module = CallModule(DialogSDK.get().configuration, router, moduleContext,
                    AppContextProvider.getContext(), null)
            module.bindMessenger(this)
            module
        }
    }

/**
 * What starts a call with the peer: the call screen, or a toast where the peer can't be called.
 */
fun Messenger.getCallPresenter(peer: Peer): CallAction = callModule.getCallPresenter(peer)
