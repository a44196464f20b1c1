/*
 * Asks for credentials through two chained AlertDialogs and reports the outcome to an
 * AuthCallback. The username dialog's confirm button sends the text to DialogSDK's
 * auth.validateUsername; on success the password dialog opens, and its confirm button sends the
 * password to auth.validatePassword. Only a validated password reaches callback.onSuccess, while a
 * failure at either step dismisses the dialog and goes to callback.onError. Empty text starts no
 * request, and cancelling calls neither callback method.
 */
package im.dlg.sdk.auth

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.view.View
import android.widget.EditText
import im.dlg.core.AuthResult
import im.dlg.core.callback.CommandCallback
import im.dlg.sdk.R
import im.dlg.sdk.DialogSDK

/**
 * Dialogs that ask for a username and then for a password.
 */
object AuthDialogs {

    /**
     * Negative button of the username dialog: it closes the dialog and tells the callback nothing.
     */
    private object DismissListener: DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    internal fun showUsernameDialog(context: Context, callback: AuthCallback) {
        val editText = View.inflate(context, R.layout.edit_text_username_auth, null) as EditText
        // Tapping outside the dialog also cancels it; like the cancel button, this reports nothing
        // to the callback.
        AlertDialog.Builder(context, R.style.AuthAlertDialog)
                .setMessage("We detect you are using auth.example endpoints. Enter your username below:")
                .setView(editText)
                .setPositiveButton(R.string.auth_profile_done, UsernameConfirmListener(editText, context, callback))
                .setNegativeButton(R.string.dialog_cancel, DismissListener)
                .show()
                .setCanceledOnTouchOutside(true)
    }

    internal fun showPasswordDialog(context: Context, callback: AuthCallback) {
        val editText = View.inflate(context, R.layout.edit_text_username_auth, null) as EditText
        // Reuses the username field layout, with the input type switched so typed characters are
        // masked.
        editText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        AlertDialog.Builder(context, R.style.AuthAlertDialog)
                .setMessage("Your password:")
                .setView(editText)
                .setPositiveButton(R.string.auth_profile_done, PasswordConfirmListener(editText, callback))
                .setNegativeButton(R.string.dialog_cancel, CancelListener)
                .show()
                .setCanceledOnTouchOutside(true)
    }

    private class UsernameConfirmListener(
            private val text: EditText,
            private val context: Context,
            private val callback: AuthCallback
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, i: Int) {
            val username = text.text.toString()
            if (username.isNotEmpty()) {
                val alice = DialogSDK.get()

                // The context and callback are carried over, so the password dialog reports to the
                // same AuthCallback.
                alice.auth.validateUsername(username).start(object : CommandCallback<AuthResult> {
                    override fun onResult(authResult: AuthResult) {
                        // Username is okay, enter your password
                        showPasswordDialog(context, callback)
                    }

                    override fun onError(e: Exception) {
                        dialog.dismiss()
                        callback.onError(e)
                    }
                })
            }
        }

    }

    /**
     * Closes the password dialog without notifying the callback.
     */
    private object CancelListener: DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    private class PasswordConfirmListener(
            private val text: EditText,
            private val callback: AuthCallback
    ): DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, i: Int) {
            if (text.text.toString().isNotEmpty()) {
                val alice = DialogSDK.get()

                alice.auth.validatePassword(text.text.toString()).start(object : CommandCallback<AuthResult> {
                    // The AuthResult from the password step is passed to onSuccess unchanged; the
                    // username step's result is not used.
                    override fun onResult(authResult: AuthResult) {
                        callback.onSuccess(authResult)
                    }

                    override fun onError(e: Exception) {
                        dialog.dismiss()
                        callback.onError(e)
                    }
                })
            }
        }
    }
}
