/*
 * Gives every phone-state hook a concrete body that only writes its own name to Logger2 under a
 * single tag, and logs registration changes after delegating to the parent. It can be used
 * directly or extended, as TelephonyEventsReceiver does, with super calls that keep these log
 * lines.
 */
package im.dlg.sdk.receivers

import android.content.Context
import im.dlg.runtime.Logger2
import java.util.Date

open class TelephonyReceiver(context: Context) : PhoneStateReceiver(context) {

    override fun register() {
        // Logs after super.register, so the line appears only if registration did not throw.
        super.register()
        Logger2.log(TAG,"register")
    }

    override fun unregister() {
        super.unregister()
        Logger2.log(TAG,"unregister")
    }

    protected override fun onIncomingCallReceived(ctx: Context, number: String?, date: Date?) {
        Logger2.log(TAG,"onIncomingCallReceived")
    }

    protected override fun onIncomingCallAnswered(ctx: Context, number: String?, date: Date?) {
        Logger2.log(TAG,"onIncomingCallAnswered")
    }

    protected override fun onIncomingCallEnded(ctx: Context, number: String?, date: Date?, endDate: Date?) {
        Logger2.log(TAG,"onIncomingCallEnded")
    }

    protected override fun onOutgoingCallStarted(ctx: Context, number: String?, date: Date?) {
        Logger2.log(TAG,"onOutgoingCallStarted")
    }

    protected override fun onOutgoingCallEnded(ctx: Context, number: String?, date: Date?, endDate: Date?) {
        Logger2.log(TAG,"onOutgoingCallEnded")
    }

    protected override fun onMissedCall(ctx: Context, number: String?, date: Date?) {
        Logger2.log(TAG,"onMissedCall")
    }

    companion object {
        private const val TAG="TelephonyReceiver"
    }
}
