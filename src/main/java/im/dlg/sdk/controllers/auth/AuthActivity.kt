package im.dlg.sdk.controllers.auth

import android.accounts.AccountManager
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.WindowManager
import im.dlg.core.AuthResult
import im.dlg.core.entity.AuthRes
import im.dlg.core.entity.AuthStartRes
import im.dlg.core.entity.Sex
import im.dlg.runtime.Logger2
import im.dlg.runtime.promise.Promise as ValueSource
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.R
import im.dlg.sdk.auth.EmailCodeFragment
import im.dlg.sdk.auth.PhoneCodeFragment
import im.dlg.sdk.controllers.activity.BaseActivity
import im.dlg.sdk.controllers.activity.DialogMainActivity
import im.dlg.sdk.core.account.AccountAuthenticator

/**
 * The sign-in screen: shows the first step the SDK's auth type asks for (phone or e-mail with a
 * code, or user name and password), keeps the transaction of the started sign-in and opens the
 * main screen once signed in. AuthActivityEx adds the code and sign-up steps.
 */
open class AuthActivity : BaseActivity() {

    companion object {
        const val permissionRequestCode = 5
        private const val TAG = "AuthActivity"
    }

    var transactionHash: String? = null
    var validated: Boolean = false
    /** 1: phone, 2: e-mail. */
    var authType: Int = 0
    var signType: Int = 0
    var phone: Long = 0
    var email: String? = null
    var authCode: String? = null
    var codeChecked: Boolean = false
    var currentName: String? = null
    var currentSex: Sex? = null

    private var progress: ProgressDialog? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_auth
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            showFragment(firstStep(), false)
        }
    }

    /**
     * The fragment of the first sign-in step for the SDK's auth type.
     */
    open fun firstStep(): Fragment {
        return when (DialogSDK.get().authType) {
            DialogSDK.AuthType.LOGIN_PASSWORD -> AuthCredentialFragment()
            DialogSDK.AuthType.CERT -> DialogSDK.get().delegate.certificateFragment ?: PhoneCodeFragment()
            else -> PhoneCodeFragment()
        }
    }

    fun startPhoneAuth(phone: Long) {
        this.phone = phone
        this.authType = 1
        onStartAuth(messenger.doStartPhoneAuth(phone))
    }

    fun startEmailAuth(email: String) {
        this.email = email
        this.authType = 2
        onStartAuth(messenger.doStartEmailAuth(email))
    }

    fun showEmailAuth() {
        showFragment(EmailCodeFragment(), true)
    }

    /**
     * A sign-in was started: keeps its transaction once the server answers.
     */
    open fun onStartAuth(res: ValueSource<AuthStartRes>) {
        showProgress()
        res.then { result ->
            dismissProgress()
            transactionHash = result.transactionHash
            validated = result.isValidated
        }.failure { e -> handleAuthError(e) }
    }

    /**
     * The server's answer completes the sign-in.
     */
    open fun onAuthComplete(res: ValueSource<AuthRes>) {
        showProgress()
        res.then { authRes ->
            messenger.doCompleteAuth(authRes)
                    .then { updateState(AuthResult.LOGGED_IN) }
                    .failure { e -> handleAuthError(e) }
        }.failure { e -> handleAuthError(e) }
    }

    /**
     * A sign-in that completes in one step (the client certificate's): the main screen opens once
     * signed in.
     */
    fun completeSignIn(res: ValueSource<AuthResult>) {
        showProgress()
        res.then { updateState(it) }.failure { e -> handleAuthError(e) }
    }

    /**
     * Opens a QR code scanner app; its text comes back to the fragments as the extra
     * RESULT_QR_CODE_SCAN of request 1012.
     */
    fun openQrScanner() {
        try {
            startActivityForResult(Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_MODE", "QR_CODE_MODE"), 1012)
        } catch (e: android.content.ActivityNotFoundException) {
            handleAuthError(e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1012 && resultCode == Activity.RESULT_OK && data != null) {
            val result = Intent().putExtra("RESULT_QR_CODE_SCAN", data.getStringExtra("SCAN_RESULT"))
            supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, result) }
        }
    }

    open fun signUp(promise: ValueSource<AuthRes>, name: String, sex: Sex) {
        currentName = name
        currentSex = sex
        onAuthComplete(promise)
    }

    fun showProgress() {
        if (progress == null) {
            progress = ProgressDialog(this).also {
                it.setCancelable(false)
                it.show()
            }
        }
    }

    /**
     * Hides the progress; false when the screen is already closing and the step must not go on.
     */
    fun dismissProgress(): Boolean {
        progress?.dismiss()
        progress = null
        return !isFinishing
    }

    fun hideProgress() {
        dismissProgress()
    }

    /**
     * Shows why the step failed; the screen stays where it is.
     */
    fun handleAuthError(e: Exception?) {
        Logger2.error(TAG, "Auth step failed", e)
        if (!dismissProgress()) {
            return
        }
        val text = e?.let { errorText(it) } ?: getString(R.string.auth_error_unknown)
        AlertDialog.Builder(this)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }

    private fun errorText(e: Throwable): String {
        var cause: Throwable? = e
        while (cause != null) {
            val message = cause.message ?: ""
            when {
                message.contains("CODE_INVALID") -> return getString(R.string.auth_error_code_invalid)
                message.contains("PASSWORD_INVALID") -> return getString(R.string.auth_error_password_invalid)
                message.contains("USERNAME_UNKNOWN") -> return getString(R.string.auth_error_username_unknown)
                message.contains("TOKEN_INVALID") -> return getString(R.string.auth_error_token_invalid)
            }
            cause = cause.cause
        }
        return getString(R.string.auth_error_unknown)
    }

    fun onAuthError(e: Exception?) {
        handleAuthError(e)
    }

    fun onAuthResult(state: AuthResult) {
        updateState(state)
    }

    /**
     * Signed in: the user's account is added to the system (answering the system's request when
     * it opened this screen), the main screen opens and this one closes.
     */
    fun updateState(state: AuthResult) {
        dismissProgress()
        if (state == AuthResult.LOGGED_IN) {
            addSystemAccount()
            startActivity(Intent(this, DialogMainActivity::class.java))
            finish()
        }
    }

    fun addSystemAccount() {
        AccountAuthenticator.addAccount(this,
                intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE))
    }

    fun setStatusBarTranslucentFlag(on: Boolean) {
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    inline fun <reified T : Activity> startActivity() {
        startActivity(Intent(this, T::class.java))
    }
}
