/*
 * Shows the e-mail sign-in form and passes a checked address to the hosting AuthActivity. The
 * keyboard's Go action and the confirm button both run submitEmail, which trims the input and
 * tests it against PatternsCompat.EMAIL_ADDRESS; an address that fails leaves an error on the
 * field and goes no further. onResume sets the title and focuses the field each time the screen
 * returns.
 */
package im.dlg.sdk.auth

import android.os.Bundle
import android.support.v4.util.PatternsCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import im.dlg.sdk.R
import im.dlg.sdk.controllers.auth.AuthActivity
import im.dlg.sdk.controllers.auth.AuthBaseFragment

/**
 * First step of a sign-in by e-mail: the address the code goes to.
 */
class EmailCodeFragment : AuthBaseFragment() {

    private lateinit var emailEditText: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_sign_email, container, false)
        emailEditText = rootView.findViewById(R.id.et_email_enter)
        // Returning true marks Go as handled; other actions return false and get the keyboard's
        // default handling.
        emailEditText.setOnEditorActionListener { _: TextView, actionId: Int, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                submitEmail()
                true
            } else {
                false
            }
        }
        rootView.findViewById<View>(R.id.button_confirm_email).setOnClickListener { submitEmail() }
        return rootView
    }

    private fun submitEmail() {
        val email = emailEditText.text.toString().trim()
        if (!PatternsCompat.EMAIL_ADDRESS.matcher(email).matches()) {
            emailEditText.error = getString(R.string.auth_error_email_invalid)
            return
        }
        (activity as AuthActivity).startEmailAuth(email)
    }

    override fun onResume() {
        super.onResume()
        setTitle(R.string.auth_email_title)
        focus(emailEditText)
    }
}
