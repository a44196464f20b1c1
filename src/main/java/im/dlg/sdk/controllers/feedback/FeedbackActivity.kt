/*
 * Lets the user write a feedback message and choose whether to attach diagnostic data, then sends
 * it through the SDK's feedback provider when the toolbar menu item is tapped. A separate image
 * button shares logs directly. If the permission checked by PermissionUtils is missing, it asks
 * for it first and finishes sharing in onRequestPermissionsResult. While a report is being sent, a
 * cancelable progress dialog owns the subscription, so dismissing the dialog stops the send.
 */
package im.dlg.sdk.controllers.feedback

import android.app.ProgressDialog
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.SwitchCompat
import android.support.v7.widget.TooltipCompat
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import im.dlg.runtime.Logger2
import im.dlg.sdk.R
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.LogUploader
import im.dlg.sdk.controllers.activity.BaseActivity
import im.dlg.sdk.util.PermissionUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class FeedbackActivity : BaseActivity() {
    /**
     * The views are found lazily on first use, which happens after super.onCreate, not at
     * construction when no view hierarchy exists yet.
     */
    private val messageEditText by lazy { findViewById<EditText>(R.id.et_message) }

    private val diagnosticDataSwitcher by lazy {
        findViewById<SwitchCompat>(R.id.switcher)
    }

    /**
     * Read from the SDK singleton once, when the activity object is constructed, and reused by
     * both the share button and the permission callback.
     */
    private val feedbackProvider : LogUploader = DialogSDK.get().feedbackProvider

    private val shareDiagnosticDataButton by lazy {
        findViewById<ImageButton>(R.id.shareLogsButton)
    }

    override fun getLayoutResId(): Int = R.layout.activity_feedback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.settings_feedback_title)
        setupShareButton()
    }

    private fun setupShareButton() {
        shareDiagnosticDataButton.setOnClickListener {
            if (PermissionUtils.hasPermission(this@FeedbackActivity)) {
                feedbackProvider.shareLogs(this@FeedbackActivity, true)
            } else {
                // the result comes back in onRequestPermissionsResult with the same request code
                PermissionUtils.requestPermission(this@FeedbackActivity, 1232)
            }
        }
        TooltipCompat.setTooltipText(shareDiagnosticDataButton, getString(R.string.menu_save_logs))
        // The drawable is mutated before tinting so the tint does not spread to other drawables
        // loaded from the same resource.
        val drawable = shareDiagnosticDataButton.drawable.mutate()
        val style = DialogSDK.get().style
        DrawableCompat.setTint(drawable, style.tintColor)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.feedback, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Passes on submitFeedback's result, which is always true, so the menu event counts as
            // handled.
            R.id.feedback -> submitFeedback()
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun submitFeedback(): Boolean{
        val message = messageEditText.text
        // Input is rejected only when both the text is empty and the switch is off, so an empty
        // message with diagnostic data on is still sent.
        if (message.isEmpty() && !diagnosticDataSwitcher.isChecked) {
            showMessage(getString(R.string.settings_feedback_empty))
            return true
        }
        // If the provider is null, nothing is sent and no progress is shown, but the menu event is
        // still reported as handled.
        val provider = DialogSDK.get().feedbackProvider
        provider?.apply {
            val title = messageEditText.text.toString()
            val sendDiagnosticData = diagnosticDataSwitcher.isChecked
            // The final two arguments make the dialog indeterminate and cancelable, and cancelling
            // it is wired to disposal below.
            val progress = ProgressDialog.show(this@FeedbackActivity, "",
                    getString(R.string.settings_feedback_progress), true, true)
            val sending = this.sendReport(title, sendDiagnosticData)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Action {
                        // On success the activity finishes right after the toast.
                        progress.dismiss()
                        showMessage(getString(R.string.settings_feedback_sent))
                        this@FeedbackActivity.finish()
                    }, Consumer<Throwable> {
                        Logger2.error("Feedback", it)
                        progress.dismiss()
                        // The throwable's message may be null, which showMessage accepts.
                        showMessage(it.message)
                    })
            // Disposing on cancel means neither callback runs after the user backs out of the
            // dialog.
            progress.setOnCancelListener {
                sending.dispose()
            }
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1232 -> {
                // An empty result array shares nothing. Otherwise shareLogs always runs, with true
                // only if the first permission was granted, so a denial still reaches the provider
                // as false.
                if (grantResults.isNotEmpty()) {
                    feedbackProvider.shareLogs(this@FeedbackActivity,
                            grantResults[0] == PackageManager.PERMISSION_GRANTED)
                }
            }
        }
    }

    private fun showMessage(message: String?) {
        // The application context is used so the toast does not depend on this activity, which may
        // already be finishing.
        Toast.makeText(applicationContext, message, Toast.LENGTH_SHORT).show()
    }

    companion object
}
