/*
 * Shows two flags read from DialogSDK, secure mode and whether the device is rooted, each as yes
 * or no inside a formatted label, and opens the blocked users list. Only secure mode can be
 * changed here.
 */
package im.dlg.sdk.controllers.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.R
import im.dlg.sdk.controllers.activity.BaseActivity

/** Screen of the security settings; DialogSDK starts it when the delegate offers none. */
class SecuritySettingsActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_security_settings

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setTitle(R.string.security_title)
        val sdk = DialogSDK.get()
        val secureMode = findViewById<TextView>(R.id.secure_mode)
        secureMode.text = getString(R.string.security_secure_mode,
                getString(if (sdk.isSecureMode) R.string.security_yes else R.string.security_no))
        // a tap turns secure mode over; the choice is kept
        secureMode.setOnClickListener {
            // The label is rebuilt from the value read back after the flip, not from the old one.
            sdk.isSecureMode = !sdk.isSecureMode
            secureMode.text = getString(R.string.security_secure_mode,
                    getString(if (sdk.isSecureMode) R.string.security_yes else R.string.security_no))
        }
        // Set once in onCreate; the rooted label is not refreshed while the screen stays open.
        findViewById<TextView>(R.id.rooted).text = getString(R.string.security_rooted,
                getString(if (sdk.isRooted) R.string.security_yes else R.string.security_no))
        findViewById<View>(R.id.blocked).setOnClickListener { startActivity(Intent(this, BlockedListActivity::class.java)) }
    }
}
