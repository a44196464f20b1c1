/*
 * Starts the messenger with the token passed in the intent extra "token". If the messenger is
 * already logged in, it opens DialogsActivity at once; otherwise it authenticates with the token.
 * A LOGGED_IN result adds the account through AccountAuthenticator and opens the dialogs. An error
 * shows its message and a retry button that runs authenticate again with the same token.
 */
package im.dlg.sdk.controllers.auth

import android.os.Bundle
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import im.dlg.core.AuthResult
import im.dlg.runtime.function.ResultCallback
import im.dlg.sdk.R
import im.dlg.sdk.controllers.activity.BaseActivity
import im.dlg.sdk.core.account.AccountAuthenticator
import im.dlg.sdk.controllers.conversation.DialogsActivity
import im.dlg.sdk.util.messenger

import kotlin.properties.Delegates

class StartMessengerActivity : BaseActivity() {

    private var token: String? = null

    /**
     * Bound in onCreate before authenticate runs; reading these before assignment throws.
     */
    private var progressBar: ProgressBar by Delegates.notNull()
    private var progressText: TextView by Delegates.notNull()
    private var retryButton: Button by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initializing_messenger)

        val extras = intent.extras
        if (extras != null) {
            token = extras.getString("token")
        }

        progressText = findViewById<TextView>(R.id.initializing)
        progressBar = findViewById<ProgressBar>(R.id.progress_bar)

        retryButton = findViewById<Button>(R.id.retry_button)
        retryButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Retry hides the button, shows the progress and runs authentication again with the same token.
                v.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
                authenticate()
            }
        })

        if (messenger().isLoggedIn()) {
            openDialogs()
        } else {
            authenticate()
        }
    }

    fun authenticate() {
        // A missing token stops here with a message and no retry button.
        if (token == null) {
            progressBar.visibility = View.GONE
            progressText.text = "Please check token correctness"
            return
        }

        messenger().authWithToken(token).subscribe(object : ResultCallback<AuthResult> {
            override fun onResult(authResult: AuthResult?) {
                progressBar.visibility = View.GONE
                // Any other result only hides the progress bar and leaves the screen without a
                // retry button.
                if (authResult == AuthResult.LOGGED_IN) {
                    AccountAuthenticator.addAccount(this@StartMessengerActivity, null)
                    openDialogs()
                }
            }

            override fun onError(e: Exception) {
                progressBar.visibility = View.GONE
                progressText.text = e.message
                retryButton.visibility = View.VISIBLE
            }
        })
    }

    fun openDialogs() {
        val intent = Intent(this@StartMessengerActivity, DialogsActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        // Finishing removes this screen, so going back from the dialogs does not return here.
        finish()
    }
}
