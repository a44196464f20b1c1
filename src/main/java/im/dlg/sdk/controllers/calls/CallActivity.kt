/*
 * Hosts the call screen. On first creation it finds a CallPresenter, either from the launching
 * intent through the call module or, for an ACTION_VIEW intent, from the contact URI mapped to a
 * user. It then puts a CallFragment carrying the presenter's saved state into the content area.
 * Any failure to find a presenter logs and finishes the activity. On recreation the fragment
 * manager restores the existing fragment and nothing is rebuilt here.
 */
package im.dlg.sdk.controllers.calls

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import im.dlg.runtime.Logger2
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.controllers.activity.BaseActivity
import im.dlg.sdk.core.contact.ContactSync
import im.dlg.sdk.core.modules.calls.callModule
import im.dlg.sdk.util.Messengers

class CallActivity : BaseActivity() {

    /**
     * Constant false, so this activity never asks BaseActivity for active-call event
     * subscriptions.
     */
    private val subscribeToActiveCallEvents: Boolean = false

    override fun isNeedSubscriptionToActiveCallEvents() = subscribeToActiveCallEvents

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()

        val messenger = Messengers.messenger()
        val callModule = messenger.callModule

        // Skipped when state is restored, so the fragment the fragment manager restores is kept
        // instead of being replaced by a new one.
        if (savedInstanceState == null) {
            val presenter: CallPresenter =
                    callModule.findPresenterFromIntent(intent)
                            ?.let {
                                // Only incoming calls get these flags: the screen turns on, shows
                                // over the lock screen, dismisses the keyguard and stays on.
                                if (it.isIncoming) {
                                    window.addFlags(
                                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                                                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                                                    or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
                                }
                                it
                            } ?:
                    let {
                        // Fallback path: only ACTION_VIEW intents whose data is a contact URI can
                        // start a call here, and return leaves onCreate right after finish.
                        if (intent.action != Intent.ACTION_VIEW) {
                            Logger2.log("CallActivity", "unknown intent type")
                            finish()
                            return
                        }
                        val extractedPeer = intent.data?.let { ContactSync.findUserByContactUri(this, it) } ?:
                                let {
                                    Logger2.warn("CallActivity", "peer == null")
                                    finish()
                                    return
                                }
                        // A presenter of any other type becomes null here and falls through to the
                        // "unable to start call" branch.
                        callModule.getCallPresenter(extractedPeer) as? CallPresenter
                    } ?: let {
                        Logger2.log("CallActivity", "unable to start call")
                        finish()
                        return
                    }

            // The SDK delegate may supply its own CallFragment. Either way, the presenter reaches
            // the fragment only as state saved into the arguments Bundle.
            val fragment: CallFragment = DialogSDK.get().delegate.callController ?: CallFragment()
            val arguments = Bundle()
            presenter.saveToBundle(arguments)
            fragment.arguments = arguments
            val transaction = supportFragmentManager.beginTransaction()
            transaction.replace(android.R.id.content, fragment)
            transaction.commit()
        }
    }
}
