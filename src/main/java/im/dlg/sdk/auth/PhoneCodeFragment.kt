/*
 * Shows the phone sign-in form and passes the number, as digits only, to the hosting AuthActivity.
 * The keyboard's Go action and the confirm button both run submitPhone. The button for the e-mail
 * form works only when DialogSDK's auth type is EMAIL_PHONE and is hidden otherwise. onResume sets
 * the title and focuses the field each time the screen returns.
 */
package im.dlg.sdk.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.R
import im.dlg.sdk.controllers.auth.AuthActivity
import im.dlg.sdk.controllers.auth.AuthBaseFragment

/**
 * First step of a sign-in by phone: the number, in international form, that the code goes to.
 */
class PhoneCodeFragment : AuthBaseFragment() {

    private lateinit var phoneEditText: EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_sign_phone, container, false)
        phoneEditText = rootView.findViewById(R.id.et_phone_enter)
        phoneEditText.setOnEditorActionListener { _: TextView, actionId: Int, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                submitPhone()
                true
            } else {
                false
            }
        }
        rootView.findViewById<View>(R.id.button_confirm_phone).setOnClickListener { submitPhone() }
        val useEmail = rootView.findViewById<View>(R.id.button_use_email)
        // Otherwise the button is set to GONE, so it takes no room in the layout either.
        if (DialogSDK.get().authType == DialogSDK.AuthType.EMAIL_PHONE) {
            useEmail.setOnClickListener { (activity as AuthActivity).showEmailAuth() }
        } else {
            useEmail.visibility = View.GONE
        }
        return rootView
    }

    private fun submitPhone() {
        // Every non-digit is dropped, so "+1 (555) 123-4567" becomes the eleven digits
        // 15551234567, which pass the check.
        val digits = phoneEditText.text.toString().filter { it.isDigit() }
        // Capping at 15 digits keeps toLong below Long's largest value, which has 19 digits, so
        // the conversion cannot overflow; empty input or input of symbols only has 0 digits and is
        // rejected.
        if (digits.length < 5 || digits.length > 15) {
            phoneEditText.error = getString(R.string.auth_error_phone_invalid)
            return
        }
        (activity as AuthActivity).startPhoneAuth(digits.toLong())
    }

    override fun onResume() {
        super.onResume()
        setTitle(R.string.auth_phone_title)
        focus(phoneEditText)
    }
}
