/*
 * Turns raw phone-state and outgoing-call broadcasts into call-level hooks: incoming received,
 * answered and ended, outgoing started and ended, and missed. onReceive maps the string state
 * extra to a TelephonyManager int, and handleState compares it with this instance's previous state
 * to pick a hook. The outgoing-call broadcast only records the dialled number, which the later
 * OFFHOOK transition reports. Subclasses implement the six abstract hooks and must call register
 * before any events arrive.
 */
package im.dlg.sdk.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.telephony.TelephonyManager
import java.util.Date

/**
 * The constructor context is used only to register and unregister; the hooks receive the context
 * passed to onReceive instead.
 */
abstract class PhoneStateReceiver(private val context: Context) : BroadcastReceiver() {
    // Tracks call state transitions; call direction, start time and number
    // are shared between receiver instances.
    private var callState = TelephonyManager.CALL_STATE_IDLE

    open fun register() {
        val filter = IntentFilter()
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL)
        context.registerReceiver(this, filter)
    }

    open fun unregister() {
        context.unregisterReceiver(this)
    }

    /**
     * True before any state has been received and again after each call returns to idle.
     */
    val isIdle: Boolean
        get() = callState == TelephonyManager.CALL_STATE_IDLE

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_NEW_OUTGOING_CALL) {
            // Stored in the shared companion field rather than treated as a state change, so
            // callState is left untouched.
            phoneNumber = intent.extras!!.getString(Intent.EXTRA_PHONE_NUMBER)
        } else {
            // Any EXTRA_STATE other than RINGING or OFFHOOK, including a missing one, is treated
            // as IDLE.
            val state = intent.extras!!.getString(TelephonyManager.EXTRA_STATE)
            // This local number is used only by the RINGING branch; the other branches read the
            // companion value.
            val phoneNumber = intent.extras!!.getString(TelephonyManager.EXTRA_INCOMING_NUMBER)
            var stateInt = TelephonyManager.CALL_STATE_IDLE
            when (state) {
                TelephonyManager.EXTRA_STATE_RINGING ->
                    stateInt = TelephonyManager.CALL_STATE_RINGING
                TelephonyManager.EXTRA_STATE_OFFHOOK ->
                    stateInt = TelephonyManager.CALL_STATE_OFFHOOK
            }
            handleState(context, stateInt, phoneNumber)
        }
    }

    private fun handleState(context: Context, newState: Int, phoneNumber: String?) {
        if (callState == newState) {
            //Same state received twice
            return
        }
        // Example: RINGING then IDLE calls onMissedCall. RINGING, OFFHOOK, IDLE calls
        // onIncomingCallReceived, onIncomingCallAnswered, then onIncomingCallEnded. OFFHOOK from
        // IDLE and then IDLE calls onOutgoingCallStarted, then onOutgoingCallEnded.
        when (newState) {
            // This branch is reached only from RINGING or OFFHOOK, because IDLE to IDLE returned
            // above; the end time is taken now, and the start time is the one stored earlier.
            TelephonyManager.CALL_STATE_IDLE -> if (callState == TelephonyManager.CALL_STATE_RINGING) {
                //Ring but no pickup  ringing->idle
                onMissedCall(context, PhoneStateReceiver.phoneNumber, PhoneStateReceiver.callStartTime)
            } else if (isIncoming) {
                //Call received and ended  offhook->idle
                onIncomingCallEnded(context, PhoneStateReceiver.phoneNumber, PhoneStateReceiver.callStartTime, Date())
            } else {
                //Call initiated and ended  offhook->idle
                onOutgoingCallEnded(context, PhoneStateReceiver.phoneNumber, PhoneStateReceiver.callStartTime, Date())
            }
            TelephonyManager.CALL_STATE_RINGING -> {
                //New call received  ->ringing
                isIncoming = true
                // Number and start time go to the companion so that the later answered, ended or
                // missed hook can report them.
                PhoneStateReceiver.callStartTime = Date()
                PhoneStateReceiver.phoneNumber = phoneNumber
                onIncomingCallReceived(context, phoneNumber, PhoneStateReceiver.callStartTime)
            }
            TelephonyManager.CALL_STATE_OFFHOOK ->
                //Offhook not coming from ringing is treated as an outgoing call
                if (callState != TelephonyManager.CALL_STATE_RINGING) {
                    isIncoming = false
                    PhoneStateReceiver.callStartTime = Date()
                    // The reported number is whatever the companion holds, last written by
                    // ACTION_NEW_OUTGOING_CALL or by a RINGING state.
                    onOutgoingCallStarted(context, PhoneStateReceiver.phoneNumber, PhoneStateReceiver.callStartTime)
                } else {
                    //Incoming call answered    ringing->offhook
                    isIncoming = true
                    // The start time is overwritten with the answer time, so onIncomingCallEnded
                    // later receives the answer time as its start.
                    PhoneStateReceiver.callStartTime = Date()
                    onIncomingCallAnswered(context, PhoneStateReceiver.phoneNumber, PhoneStateReceiver.callStartTime)
                }
        }
        // Updated only after the hooks run, so isIdle still reflects the previous state during a
        // hook.
        callState = newState
    }

    protected abstract fun onIncomingCallReceived(context: Context, number: String?, start: Date?)

    protected abstract fun onIncomingCallEnded(context: Context, number: String?, start: Date?, end: Date?)

    protected abstract fun onIncomingCallAnswered(context: Context, number: String?, start: Date?)

    protected abstract fun onOutgoingCallEnded(context: Context, number: String?, start: Date?, end: Date?)

    protected abstract fun onOutgoingCallStarted(context: Context, number: String?, start: Date?)

    protected abstract fun onMissedCall(context: Context, number: String?, start: Date?)

    /**
     * These values are not cleared when a call ends; they persist into the next call until
     * overwritten.
     */
    companion object PhoneStateCompanion {
        private var isIncoming: Boolean = false
        private var phoneNumber: String? = null
        private var callStartTime: Date? = null
    }
}
