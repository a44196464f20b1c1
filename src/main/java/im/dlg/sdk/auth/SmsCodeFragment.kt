/*
 * Shows the code entry step of authentication, driven by the "authType" and "authId" arguments.
 * These pick the hint text (an internationally formatted phone number or the email), the edit
 * button label, and which fragment that button returns to. A code submitted by button or the
 * keyboard's Go action is trimmed and, when not empty, passed to the host activity's validateCode.
 * Resend reuses the transactionHash read from messenger preferences when the view is created, and
 * ignores the outcome.
 */
package im.dlg.sdk.auth

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.text.Html
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextSwitcher
import android.widget.TextView
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import im.dlg.core.callback.CommandCallback
import im.dlg.sdk.R
import im.dlg.sdk.controllers.auth.AuthBaseFragment
import im.dlg.sdk.util.DrawableUtils
import im.dlg.sdk.util.Messengers
import kotlin.properties.Delegates

class SmsCodeFragment : AuthBaseFragment() {

  companion object {}

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // With no "authType" argument neither hint branch runs, and the edit button opens
    // PhoneCodeFragment.
    authType = arguments?.getString("authType")
    // Throws ClassCastException if the host is not an AuthActivityEx.
    activity = getActivity() as AuthActivityEx
    val rootView = inflater.inflate(R.layout.fragment_validation, container, false)

    val codeSubmitButton = rootView.findViewById<FloatingActionButton>(
      R.id.button_confirm_sms_code_text
    )

    val c = ContextCompat.getColor(activity, R.color.button_start_text)
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      codeSubmitButton.drawable.setTint(c)
    } else {
      DrawableUtils.tint(codeSubmitButton.drawable, c)
    }
    codeSubmitButton.setOnClickListener { submitCode() }

    val authHint = rootView.findViewById<TextView>(R.id.sendHint)

    val authId = arguments?.getString("authId", "") ?: ""
    if (authType == "auth_type_phone") {
      // Parsing with a null region only works for numbers that start with '+', hence the prefix;
      // e.g. "15551234567" formats as "+1 555-123-4567".
      var formattedPhone = "+$authId"
      try {
        val numberProto = PhoneNumberUtil.getInstance().parse(formattedPhone, null)
        formattedPhone = PhoneNumberUtil.getInstance().format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
      } catch (e: NumberParseException) {
        // On a parse failure the hint keeps the unformatted "+authId".
        e.printStackTrace()
      }

      // The "{0}" placeholder becomes a line break followed by the bold number, rendered by
      // Html.fromHtml.
      val text = getString(R.string.auth_code_phone_hint).replace("{0}", "<br><b>$formattedPhone</b>")
      authHint.text = Html.fromHtml(text)
    } else if (authType == "auth_type_email") {
      val text = getString(R.string.auth_code_email_hint).replace("{0}", "<br><b>$authId</b>")
      authHint.text = Html.fromHtml(text)
    }

    codeEnterEditText = rootView.findViewById(R.id.et_sms_code_enter)
    codeEnterEditText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
      override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        // Only the Go action submits; returning false for other actions leaves them to default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_GO) {
          submitCode()
          return true
        }
        return false
      }
    })

    val editPhoneButton = rootView.findViewById<TextView>(R.id.button_edit_phone)
    if (authType == "auth_type_email") {
      editPhoneButton.text = getString(R.string.auth_code_wrong_email)
    }
    editPhoneButton.setOnClickListener {
      activity.showFragment(
        if (authType == "auth_type_email") EmailCodeFragment() else PhoneCodeFragment(), true, true
      )
    }
    val codeArrive = rootView.findViewById<TextSwitcher>(R.id.sms_arrive_switcher)
    val codeResend = rootView.findViewById<TextView>(R.id.code_resend)
    val code = rootView.findViewById<TextView>(R.id.code_arrive)

    // Also runs before each resend below.
    updateResendState(code, codeArrive)

    val messenger = Messengers.messenger()
    // Read once here, so every resend click sends the hash present when the view was created.
    val transactionHash = messenger.preferences().getString("transactionHash")

    codeResend.setOnClickListener {
      updateResendState(code, codeArrive)

      Messengers.messenger().resendCode(transactionHash).subscribe(object : CommandCallback<Boolean> {
        // Neither outcome changes the screen.
        override fun onResult(b: Boolean?) {
          // No-op
        }

        override fun onError(e: Exception) {
          // No-op
        }
      })
    }

    return rootView
  }

  private fun submitCode() {
    val smsCode = codeEnterEditText.text.toString().trim()
    if (smsCode.isNotEmpty()) {
      // Whitespace-only input is dropped by the trim and isNotEmpty check above.
      activity.validateCode(smsCode, true)
    }
  }

  override fun onResume() {
    super.onResume()
    setTitle(R.string.auth_code_title)
    // Focus is set on every resume, not only the first display.
    focus(codeEnterEditText)
  }

  private var authType: String? = null

  /**
   * Lateinit: submitCode before onCreateView would throw UninitializedPropertyAccessException.
   */
  private lateinit var activity: AuthActivityEx

  /**
   * Delegates.notNull throws IllegalStateException if read before onCreateView assigns it.
   */
  private var codeEnterEditText: EditText by Delegates.notNull()

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
