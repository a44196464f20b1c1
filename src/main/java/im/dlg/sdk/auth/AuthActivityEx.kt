/*
 * Drives the code-based sign-in and sign-up screens on top of AuthActivity, turning auth promises
 * into fragment changes and state updates. onStartAuth stores the transaction hash from the server
 * in the transactionHash field and in messenger preferences, then opens the code-entry fragment
 * for OTP mode. validateCode and validateAuthCode then check the entered code against that hash. A
 * checked code either completes auth at once or, for new users, leads to signUp: directly when a
 * name is already known, or through SignUpNameFragment. Each stage shows progress before waiting
 * and sends failures to handleAuthError.
 */
package im.dlg.sdk.auth

import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.content.ContextCompat
import android.view.MenuItem
import android.view.WindowManager
import im.dlg.core.AuthResult
import im.dlg.core.entity.AuthCodeRes
import im.dlg.core.entity.AuthMode
import im.dlg.core.entity.AuthRes
import im.dlg.core.entity.AuthStartRes
import im.dlg.core.entity.Sex
import im.dlg.core.events.SignUpCompletedEvent
import im.dlg.runtime.Logger2 as Logger
import im.dlg.runtime.function.Consumer
import im.dlg.runtime.promise.Promise as ValueSource
import im.dlg.sdk.R
import im.dlg.sdk.controllers.auth.AuthActivity
import im.dlg.sdk.permissions.PermissionsActivity
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.util.isLargeScreen

open class AuthActivityEx : AuthActivity() {

    companion object {
        private val logTag = "AuthActivityEx"
        private val requestCode = 4
        private val SIGN_TYPE_KEY = "sign_type"
        /**
         * Values compared against signType; in this class only SIGN_TYPE_IN is checked, to fill
         * the auth_type_is_sign argument.
         */
        val SIGN_TYPE_UP = 1
        val SIGN_TYPE_IN = 3
    }

    override fun onStart() {
        super.onStart()

        setupStatusBar()
    }

    fun setupStatusBar(){
        // statusBarColor exists only from API 21, so older devices keep their default status bar.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) return

        val w = window
        setStatusBarTranslucentFlag(true)
        w.statusBarColor = ContextCompat.getColor(applicationContext, R.color.primary_hovered)

    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Set before super.onCreate; on large screens the content resizes to make room for the
        // soft keyboard.
        if (applicationContext.isLargeScreen()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        super.onCreate(savedInstanceState)
        // The ?. skips a null toolbar; otherwise its background is removed once the parent's
        // onCreate has run.
        toolbar?.background = null
    }

    fun validateCode(code: String, isSignUp: Boolean) {
        // Uses the transactionHash saved by onStartAuth, so it must run after that result arrives;
        // isSignUp only decides how failures are reported.
        validateAuthCode(Messengers.messenger().doValidateCode(code, this.transactionHash), code, isSignUp)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_auth
    }

    override fun onStartAuth(res: ValueSource<AuthStartRes>) {
        showProgress()

        res.then(object : Consumer<AuthStartRes> {

            override fun accept(result: AuthStartRes) {
                // The result is applied only when dismissProgress returns true; otherwise it is
                // dropped without touching any state.
                if (dismissProgress()) {
                    transactionHash = result.transactionHash

                    // Also kept in messenger preferences under "transactionHash", alongside the
                    // field that validateCode reads.
                    Messengers.messenger().preferences.putString("transactionHash", transactionHash)

                    validated = result.isValidated
                    val type = result.authMode

                    when (type) {

                        // Only OTP mode leads anywhere; other modes leave the screen as it is.
                        AuthMode.OTP -> {
                            val codeFragment = SmsCodeFragment()
                            val bundle = Bundle()
                            // authType 2 is the email auth type
                            bundle.putString("authType", if (authType == 2)
                                    "auth_type_email"
                            else
                                "auth_type_phone")

                            bundle.putBoolean("auth_type_is_sign",
                                    signType == SIGN_TYPE_IN)

                            // The email address for email auth, otherwise the phone number as
                            // decimal text, e.g. 79001234567 becomes "79001234567".
                            bundle.putString("authId",
                                    if (authType == 2)
                                        email
                                    else
                                        java.lang.Long.toString(phone))
                            codeFragment.arguments = bundle
                            showFragment(codeFragment, true)
                        }
                        else -> {
                        }
                    }
                }
            }
        }).failure(object : Consumer<Exception> {
            override fun accept(e: Exception?) {
                handleAuthError(e)
            }
        })

    }

    override fun onAuthComplete(res: ValueSource<AuthRes>) {
        showProgress()

        res.then(object : Consumer<AuthRes> {
            override fun accept(t: AuthRes?) {
                // Progress is hidden before doCompleteAuth, so the completion step runs with no
                // spinner; a failure in either stage goes to handleAuthError.
                dismissProgress()
                Messengers.messenger().doCompleteAuth(t).then(object : Consumer<Boolean> {
                    override fun accept(t: Boolean?) {
                        updateState(AuthResult.LOGGED_IN)
                    }
                }).failure(object : Consumer<Exception> {
                    override fun accept(e: Exception?) {
                        handleAuthError(e)
                    }
                })
            }
        }).failure(object : Consumer<Exception> {
            override fun accept(e: Exception?) {
                handleAuthError(e)
            }
        })
    }

    fun validateAuthCode(promise: ValueSource<AuthCodeRes>, code: String, isSignUp: Boolean) {
        // Stored before the request, so the entered code stays available whatever the outcome.
        authCode = code
        showProgress()
        promise.then(object : Consumer<AuthCodeRes> {
            override fun accept(result: AuthCodeRes) {
                if (dismissProgress()) {
                    // The transaction hash returned here replaces the one from onStartAuth, in the
                    // field and in preferences.
                    codeChecked = true

                    transactionHash = result.transactionHash


                    Messengers.messenger().preferences.putString("transactionHash", transactionHash)


                    // Known users finish auth here with the returned authRes and move to
                    // LOGGED_IN.
                    if (!result.isNeedToSignup) {

                        Messengers.messenger().doCompleteAuth(result.authRes).then(object : Consumer<Boolean> {
                            override fun accept(t: Boolean?) {
                                updateState(AuthResult.LOGGED_IN)
                            }
                        }).failure(object : Consumer<Exception> {
                            override fun accept(e: Exception?) {
                                handleAuthError(e)
                            }
                        })


                    } else {
                        // A name kept from an earlier signUp call lets a repeated check sign up
                        // directly; a null or empty name shows the name form instead.
                        val currentName = this@AuthActivityEx.currentName
                        if (currentName != null && currentName.isNotEmpty()) {
                            signUp(Messengers.messenger().doSignup(currentName, currentSex
                                    ?: Sex.UNKNOWN, transactionHash), currentName, Sex.UNKNOWN)
                        } else {
                            showFragment(SignUpNameFragment(), true)
                        }
                    }
                }
            }
        }).failure(object : Consumer<Exception> {
            override fun accept(e: Exception?) {
                // During sign-up the error is passed to handleAuthError; otherwise progress is
                // only hidden and the error is not reported.
                if (isSignUp) {
                    handleAuthError(e)
                } else {
                    dismissProgress()
                }
            }
        })
    }

    override fun signUp(promise: ValueSource<AuthRes>, name: String, sex: Sex) {
        // Saved before waiting, so validateAuthCode can reuse them if the code has to be checked
        // again.
        currentName = name
        currentSex = sex
        promise.then(object : Consumer<AuthRes> {
            override fun accept(t: AuthRes?) {
                dismissProgress()
                Messengers.messenger().doCompleteAuth(t).then(object : Consumer<Boolean> {
                    override fun accept(t: Boolean?) {

                        // An avatar value saved in default shared preferences, if any, is applied
                        // once auth completes; a missing one is only logged.
                        val avatar = PreferenceManager.getDefaultSharedPreferences(this@AuthActivityEx).getString("avatar", null)

                        if (avatar != null)
                            Messengers.messenger().changeMyAvatar(avatar)
                        else
                            Logger.warn(logTag, "No avatar in preferences")
                        // After the account is added, the activity closes and PermissionsActivity
                        // opens as the next screen.
                        addSystemAccount()
                        finish()
                        startActivity<PermissionsActivity>()

                    }
                }).failure(object : Consumer<Exception> {
                    override fun accept(e: Exception?) {
                        handleAuthError(e)
                    }
                })

                // Posted as soon as doCompleteAuth starts, without waiting for it to succeed.
                Messengers.messenger().eventBus.post(SignUpCompletedEvent())
            }
        }).failure(object : Consumer<Exception> {
            override fun accept(e: Exception?) {
                handleAuthError(e)
            }
        })
    }

    override fun onBackPressed() {
        val fragmentManager = supportFragmentManager
        // The last back-stack entry is never popped; with one or none left, the activity finishes
        // instead.
        if (fragmentManager.backStackEntryCount > 1) {
            fragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home arrow behaves like the back key.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
