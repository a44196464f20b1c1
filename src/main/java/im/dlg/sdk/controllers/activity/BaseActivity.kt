package im.dlg.sdk.controllers.activity

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import im.dlg.core.Messenger
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.R
import im.dlg.sdk.returnToCall.ObserveActiveCallService
import im.dlg.sdk.returnToCall.ReturnToCallBroadcastReceiver
import im.dlg.sdk.returnToCall.ReturnToCallViewDataHolder

/**
 * Base of the SDK's screens. A subclass names its layout in getLayoutResId (0: none); a view
 * R.id.toolbar in it becomes the action bar, and showFragment places fragments into
 * R.id.content_frame (or the window content when the layout has none). While resumed, the
 * activity shows the "return to call" bar that ObserveActiveCallService broadcasts, unless it
 * opts out through isNeedSubscriptionToActiveCallEvents.
 */
abstract class BaseActivity : AppCompatActivity() {

    var toolbar: Toolbar? = null

    val messenger: Messenger
        get() = DialogSDK.get().messenger

    private var returnToCallReceiver: BroadcastReceiver? = null
    private var returnToCallView: TextView? = null

    open fun getLayoutResId(): Int = 0

    open fun isNeedSubscriptionToActiveCallEvents(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = getLayoutResId()
        if (layout != 0) {
            setContentView(layout)
            toolbar = findViewById(R.id.toolbar)
            toolbar?.let { setSupportActionBar(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        if (isNeedSubscriptionToActiveCallEvents()) {
            val receiver = ReturnToCallBroadcastReceiver(this)
            registerReceiver(receiver, IntentFilter(ObserveActiveCallService.actionName))
            returnToCallReceiver = receiver
        }
    }

    override fun onPause() {
        returnToCallReceiver?.let { unregisterReceiver(it) }
        returnToCallReceiver = null
        super.onPause()
    }

    /**
     * Replaces the fragment in the container; with addToBackStack, Back returns to the previous one.
     */
    @JvmOverloads
    fun showFragment(fragment: Fragment, addToBackStack: Boolean, animate: Boolean = false) {
        val containerId = if (findViewById<View>(R.id.content_frame) != null) R.id.content_frame else android.R.id.content
        val transaction = supportFragmentManager.beginTransaction()
        if (animate) {
            transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                    android.R.anim.fade_in, android.R.anim.fade_out)
        }
        transaction.replace(containerId, fragment)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    /**
     * Shows (or hides, per the holder's visibility) a bar at the top of the window with the call
     * state and duration, and returns it so the caller can make it open the call. A null holder
     * changes nothing and returns null.
     */
    fun renderReturnToCallView(holder: ReturnToCallViewDataHolder?): View? {
        if (holder == null) {
            return null
        }
        val view = returnToCallView ?: TextView(this).also {
            it.gravity = Gravity.CENTER
            it.setBackgroundColor(DialogSDK.get().style.accentColor)
            it.setTextColor(DialogSDK.get().style.backgroundColor)
            val padding = (8 * resources.displayMetrics.density).toInt()
            it.setPadding(padding, padding, padding, padding)
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP)
            findViewById<FrameLayout>(android.R.id.content).addView(it, params)
            returnToCallView = it
        }
        val duration = if (holder.callDurationVisibility == View.VISIBLE) holder.callDuration else null
        view.text = listOfNotNull(holder.callStateText, duration).joinToString(" ")
        view.visibility = holder.returnToCallVisibility
        return view
    }
}
