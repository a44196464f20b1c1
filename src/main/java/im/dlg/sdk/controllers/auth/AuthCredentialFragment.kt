/*
 * A single fragment class runs a two-step login screen, and its "authType" argument decides
 * whether the text field takes a username or a password. For a username, continueAuth does one of
 * three things: it auto-detects the server from the login's domain, uses an endpoint typed into
 * the URL field, or starts auth on the current endpoint. Each successful start reaches
 * openAuthFragment, which stacks a fresh instance of this same fragment whose authType is the
 * returned AuthResult's name. For a password, loginWithPassword validates it and hands LOGGED_IN
 * to the hosting AuthActivity. onCreateView must set authType and activity before bindViews reads
 * them, because the notNull delegates throw on any read before assignment.
 */
package im.dlg.sdk.controllers.auth

import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TextInputLayout
import android.support.transition.TransitionManager
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import im.dlg.core.AuthResult
import im.dlg.core.callback.CommandCallback
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.R
import im.dlg.sdk.core.toObservable
import im.dlg.sdk.core.auth.AutoDetector as AutoDetectServerManager
import im.dlg.sdk.util.Messengers as DialogSDKMessenger
import im.dlg.sdk.util.DrawableUtils
import im.dlg.sdk.util.EndpointValidator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import kotlin.properties.Delegates
import org.minidns.MiniDnsException

class AuthCredentialFragment : AuthBaseFragment() {
    private var editTextCredential by Delegates.notNull<EditText>()
    private var inputCredentialLayout by Delegates.notNull<TextInputLayout>()
    /**
     * Holds "AUTH_START", "PASSWORD_VALIDATION" or whatever AuthResult name openAuthFragment
     * passed; any other value leaves both the continue button and the keyboard action doing
     * nothing.
     */
    private var authType by Delegates.notNull<String>()
    /**
     * Set by a hard cast in onCreateView, so this fragment can only be hosted by an AuthActivity;
     * any other host throws ClassCastException.
     */
    private var activity by Delegates.notNull<AuthActivity>()
    private var nextButton by Delegates.notNull<FloatingActionButton>()
    private var inputUrlLayout by Delegates.notNull<TextInputLayout>()
    private var urlEditText by Delegates.notNull<EditText>()
    private var rootCredentialLay by Delegates.notNull<ConstraintLayout>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Makes the window resize rather than pan when the soft keyboard opens.
        getActivity()?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // With no arguments the fragment starts at the username step.
        authType = arguments?.getString("authType") ?: "AUTH_START"
        activity = getActivity() as AuthActivity
        val view = inflater.inflate(R.layout.fragment_credential, container, false)
        // Must come after authType is set, since bindViews branches on it.
        bindViews(view)
        return view
    }

    fun bindViews(v: View) {
        inputCredentialLayout = v.findViewById(R.id.input)
        editTextCredential = v.findViewById(R.id.et_credential)
        nextButton = v.findViewById(R.id.button_continue)
        inputUrlLayout = v.findViewById(R.id.input_url)
        urlEditText = v.findViewById(R.id.et_url)
        rootCredentialLay = v.findViewById(R.id.layout_credential)

        // Only these two steps get a click handler; the field is configured per step here and
        // shared by everything after the when.
        when (authType) {
            "AUTH_START" -> {
                inputCredentialLayout.hint = getString(R.string.auth_username_hint)
                nextButton.setOnClickListener { continueAuth() }
            }

            "PASSWORD_VALIDATION" -> {
                inputCredentialLayout.hint = getString(R.string.auth_password_hint)
                inputCredentialLayout.isPasswordVisibilityToggleEnabled = true
                // Combining these flags with no class bits gives a password field without
                // suggestions; the transformation method below masks the characters.
                editTextCredential.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
                        InputType.TYPE_TEXT_VARIATION_PASSWORD
                editTextCredential.transformationMethod = PasswordTransformationMethod.getInstance()
                nextButton.setOnClickListener { loginWithPassword() }
            }


            else -> Unit
        }

        // The keyboard's Go key follows the same routing as the button; returning true only for
        // IME_ACTION_GO leaves every other action to default handling.
        editTextCredential.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                when (authType) {
                    "AUTH_START" -> continueAuth()
                    "PASSWORD_VALIDATION" -> loginWithPassword()
                    else -> Unit
                }
                true
            } else {
                false
            }
        }

        editTextCredential.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Typing clears any shown error, and once auto-detect is on and the text already
            // carries a non-blank domain part, the manual URL field is hidden because the server
            // can be found from the login itself.
            override fun afterTextChanged(s: Editable?) {
                if (inputCredentialLayout.error != null) {
                    inputCredentialLayout.error = null
                }
                if (DialogSDK.get().isAutoDetectServerEnabled()) {
                    val domain = AutoDetectServerManager.splitLoginAndUrl(s.toString()).second
                    if (domain != null && !domain.isBlank()) {
                        toggleUrlLayout(false)
                        inputUrlLayout.error = null
                    }
                }
            }

        })

        // Pre-fills the URL field with the hint string and puts the cursor at its end, so the user
        // types after the prefix.
        urlEditText.setText(R.string.change_endpoints_server_tls_hint)
        urlEditText.setSelection(urlEditText.text.length)
        urlEditText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Editing the URL clears both errors, because either could have come from a bad
            // server.
            override fun afterTextChanged(s: Editable?) {
                if (inputUrlLayout.error != null) {
                    inputUrlLayout.error = null
                }
                if (inputCredentialLayout.error != null) {
                    inputCredentialLayout.error = null
                }
            }

        })

        // Drawable.setTint exists only from API 21 (Lollipop); older devices go through
        // DrawableUtils.tint.
        val color = ContextCompat.getColor(activity, R.color.button_login_next_color)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            nextButton.drawable.setTint(color)
        } else {
            DrawableUtils.tint(nextButton.drawable, color)
        }
    }

    /**
     * Progress is hidden on any result, but only LOGGED_IN is forwarded to the activity; other
     * results leave the user on this screen.
     */
    private fun loginWithPassword() {
        val password = editTextCredential.text.toString()
        activity.showProgress()
        DialogSDKMessenger.messenger().validatePassword(password).start(object : CommandCallback<AuthResult> {
            override fun onResult(state: AuthResult) {
                activity.hideProgress()
                if (state == AuthResult.LOGGED_IN) {
                    activity.onAuthResult(AuthResult.LOGGED_IN)
                }
            }

            override fun onError(e: Exception) {
                activity.onAuthError(e)
            }
        })
    }

    /**
     * Decision order, for example: if the URL field is visible and holds a valid endpoint, that
     * endpoint is applied before auth starts. If it is invalid but auto-detect is on and the login
     * has a domain, detection runs. Otherwise an error is shown under the URL field. With the
     * field hidden, auto-detect or a direct start is chosen by the SDK flag alone.
     */
    private fun continueAuth() {
        val login = editTextCredential.text.toString()

        if (!login.isBlank()) {
            if (inputUrlLayout.visibility == View.VISIBLE) {
                val domain = urlEditText.text.toString()
                val autoDomain = AutoDetectServerManager.splitLoginAndUrl(login).second
                if (EndpointValidator.isValidEndpoint(domain)) {
                    activity.showProgress()
                    DialogSDKMessenger.messenger().changeEndpoint(domain)
                    startAuth(login)
                } else if (DialogSDK.get().isAutoDetectServerEnabled() && autoDomain != null && !autoDomain.isBlank()) {
                    activity.showProgress()
                    detectServer(login)
                } else {
                    inputUrlLayout.error = getString(R.string.change_endpoints_wrong_server)
                }
            } else if (DialogSDK.get().isAutoDetectServerEnabled()) {
                activity.showProgress()
                detectServer(login)
            } else {
                activity.showProgress()
                startAuth(login)
            }
        } else {
            // A single space is a non-null error, so the layout shows its error state with no
            // visible text until showError clears it.
            showError(" ")
        }
    }

    // Looks up the server for the login's domain, then starts auth against the found endpoint.
    private fun detectServer(credential: String) {
        // autoDetect gets only the domain part, and the lambda receives each found endpoint,
        // switches the messenger to it and starts auth with the login part, timing out after 5000
        // ms.
        val (login, domain) = AutoDetectServerManager.splitLoginAndUrl(credential)
        val dis = AutoDetectServerManager.autoDetect(domain) { endpoint ->
            DialogSDKMessenger.messenger().changeEndpoint(endpoint)
            val req = DialogSDKMessenger.messenger().requestStartAuthWithTimeout(login, 5000L)
            req.toObservable()
        }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ state ->
                    activity.hideProgress()
                    openAuthFragment(state)
                }, { throwable ->
                    activity.hideProgress()
                    // Errors are sorted by message text. "Domain not found" only reveals the URL
                    // field. Known DNS failures also show the invalid-domain message. Anything
                    // else additionally goes to the activity, where the safe cast passes null for
                    // a Throwable that is not an Exception.
                    when {
                        throwable.localizedMessage == "Domain not found" -> {
                            toggleUrlLayout(true)
                        }
                        throwable.localizedMessage == "Empty SRV set" ||
                                throwable.localizedMessage == "Domain invalid" ||
                                throwable is MiniDnsException -> {
                            val errorMsg = getString(R.string.error_invalid_domain)
                            showError(errorMsg)
                            toggleUrlLayout(true)
                        }
                        else -> {
                            toggleUrlLayout(true)
                            val errorMsg = getString(R.string.error_invalid_domain)
                            showError(errorMsg)
                            activity.onAuthError(throwable as? Exception)
                        }
                    }
                })
        // Adds the subscription to the bag inherited from AuthBaseFragment so it is disposed along
        // with it.
        dis.addTo(bag)
    }

    private fun showError(errorMsg: String) {
        inputCredentialLayout.error = errorMsg
        // The error removes itself after 5000 ms.
        inputCredentialLayout.postDelayed({
            inputCredentialLayout.error = null
        }, 5000)
    }

    private fun toggleUrlLayout(isVisible: Boolean) {
        // beginDelayedTransition must come before the visibility change so the change is animated
        // over 400 ms; showing the field also moves focus into it.
        TransitionManager.beginDelayedTransition(rootCredentialLay, android.support.transition.AutoTransition().apply {
            setInterpolator(android.support.v4.view.animation.FastOutSlowInInterpolator())
            setDuration(400)
        })
        if (isVisible) {
            inputUrlLayout.visibility = View.VISIBLE
            urlEditText.requestFocus()
        } else {
            inputUrlLayout.visibility = View.GONE
        }
    }

    /**
     * Unlike detectServer, this sends the login unchanged on the current endpoint with no timeout.
     */
    private fun startAuth(credential: String) {
        DialogSDKMessenger.messenger().requestStartAuth(credential).start(object : CommandCallback<AuthResult> {
            override fun onResult(state: AuthResult) {
                // The callback is not guaranteed to be on the main thread, so view and fragment
                // work is posted to it.
                activity.runOnUiThread {
                    activity.hideProgress()
                    openAuthFragment(state)
                }
            }

            override fun onError(e: Exception) {
                activity.onAuthError(e)
            }
        })
    }

    private fun openAuthFragment(data: AuthResult) {
        val fragment = AuthCredentialFragment()
        val bundle = Bundle()
        // The enum name becomes the next fragment's authType, which is how the username step hands
        // over to PASSWORD_VALIDATION.
        bundle.putString("authType", data.name)
        fragment.arguments = bundle
        val tr = activity.supportFragmentManager.beginTransaction()
        // add keeps this fragment underneath, and addToBackStack lets Back return to it.
        tr.add(R.id.content_frame, fragment)
        tr.setCustomAnimations(R.anim.right_slide, R.anim.left_slide)
        tr.addToBackStack(null)
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state, which async callbacks can reach; the transaction may then be lost on restore.
        tr.commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object

}
