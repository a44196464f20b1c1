/*
 * Lets the user type a server endpoint, checks it with EndpointValidator and applies it to the
 * messenger. Five taps on the container instead apply the SDK's configured endpoint list. Either
 * path then opens the start intent from the SDK delegate, or AuthActivity if the delegate returns
 * null. Views are bound in onCreate before setupViews attaches listeners, and onPause resets the
 * tap counter, so all five taps must happen while the screen stays in the foreground.
 */
package im.dlg.sdk.controllers.auth

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import im.dlg.sdk.DialogSDK
import im.dlg.sdk.R
import im.dlg.sdk.controllers.activity.BaseActivity
import im.dlg.sdk.util.EndpointValidator
import im.dlg.sdk.util.messenger

class ChangeEndpointsActivity : BaseActivity() {

    /**
     * The switch fires only when the count equals exactly five, so taps six and later do nothing
     * until onPause resets the count.
     */
    private var endpointTapCount = 0

    private lateinit var serverAddressInputLayout: TextInputLayout
    private lateinit var serverAddressInputEditText: EditText
    private lateinit var serverAddressContainer: LinearLayout
    private lateinit var serverAddressContinueButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(getString(R.string.change_endpoints_activity_title))
        toolbar?.setTitleTextColor(Color.WHITE)
        this.serverAddressInputLayout = findViewById(R.id.server_address_input)
        this.serverAddressInputEditText = findViewById(R.id.server_address_et)
        this.serverAddressContainer = findViewById(R.id.container)
        this.serverAddressContinueButton = findViewById(R.id.continue_button)

        setupViews()
    }

    private fun setupViews() {
        // Prefills the field with a string resource and moves the cursor to its end so typing
        // appends to it.
        serverAddressInputEditText.setText(R.string.change_endpoints_server_tls_hint)
        serverAddressInputEditText.setSelection(serverAddressInputEditText.text.length)
        serverAddressInputEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Clears a validation error on any edit, so a stale message from a failed Continue
                // does not stay visible.
                if (serverAddressInputLayout.error != null) {
                    serverAddressInputLayout.error = null
                }
            }
        })
        // Five taps on the container switch the messenger to the SDK's configured endpoints
        serverAddressContainer.setOnClickListener(View.OnClickListener {
            endpointTapCount++
            if (endpointTapCount == 5) {
                messenger().setEndpoints(DialogSDK.get().endpoints.toList())
                navigateToAuth()
            }
        })
        serverAddressContinueButton.setOnClickListener(View.OnClickListener {
            val endpointEntered = serverAddressInputEditText.text.toString()
            // Only a valid endpoint is applied; otherwise the error appears on the input layout
            // and the user stays on this screen.
            if (EndpointValidator.isValidEndpoint(endpointEntered)) {
                messenger().setEndpoint(endpointEntered)
                navigateToAuth()
            } else {
                serverAddressInputLayout.error = getString(R.string.change_endpoints_wrong_server)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        endpointTapCount = 0
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_change_endpoints
    }

    fun navigateToAuth() {
        val sdk = DialogSDK.get()
        // A non-null delegate intent takes precedence over the AuthActivity fallback.
        val intent = sdk.delegate.getStartIntent(this)
        if (intent != null) {
            startActivity(intent)
        } else {
            val extras = emptyArray<kotlin.Pair<String, Any>>()

            val authIntent = Intent(this, AuthActivity::class.java)
            // Each extra is copied by its runtime type; any other type logs an error and returns
            // without starting AuthActivity.
            for (pair in extras) {
                val value = pair.second
                when (value) {
                    is String -> authIntent.putExtra(pair.first, value)
                    is Int -> authIntent.putExtra(pair.first, value)
                    is Long -> authIntent.putExtra(pair.first, value)
                    is Byte -> authIntent.putExtra(pair.first, value)
                    else -> {
                        Log.e(AuthActivity::class.java.toString(), "Undefined extras type ${pair.second}")
                        return
                    }
                }
            }

            startActivity(authIntent)
        }
    }
}
