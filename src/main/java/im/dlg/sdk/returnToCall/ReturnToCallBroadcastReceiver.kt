package im.dlg.sdk.returnToCall

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import im.dlg.sdk.controllers.activity.BaseActivity
import im.dlg.sdk.controllers.calls.CallActivity
import im.dlg.sdk.util.logDebug

/**
 * Receives events for active call and updates the layout of the respective activity/screen (the screen
 * that registered it, else the context it is called with).
 * */
class ReturnToCallBroadcastReceiver(private val screen: BaseActivity? = null) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        logDebug("ReturnToCallBroadcastReceiver", intent?.action.toString())
        logDebug("ReturnToCallBroadcastReceiver", context.toString())
        if (intent?.action == ObserveActiveCallService.actionName) {
            when (val target = screen ?: context) {
                is CallActivity -> {
                    /*
                    *  Do not do anything here as the Call Page is already open
                    * */
                    return
                }
                is BaseActivity -> {
                    showReturnToCallView(target, intent)
                }
            }
        }
    }

    private fun showReturnToCallView(context: BaseActivity, intent: Intent?) {
        val returnHolder = intent?.getParcelableExtra<ReturnToCallViewDataHolder>("call_holder")
        val presenter = intent?.getParcelableExtra<Intent>("call_presenter_intent")
        logDebug("OAC_Service -> Receiver", "$returnHolder")
         context.renderReturnToCallView(returnHolder)?.setOnClickListener {
             presenter?.let { i ->
                 context.startActivity(i)
             }
         }
    }
}
