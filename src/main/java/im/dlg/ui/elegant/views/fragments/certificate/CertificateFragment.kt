/*
 * Drives a certificate sign-in screen. It binds two buttons and a progress bar to a
 * CertificateViewModel, reacts to that model's LiveData events with snackbars and button
 * clickability, and passes activity, permission and key-chain callbacks back into the model. A
 * normal pass runs from the scan button to the camera permission, then the QR scanner opened
 * through AuthActivity, the scan result (request 1012), the certificate download, the install
 * intent (request 1013), the key-chain alias picker and finally the saved alias. The model's
 * started flag is shared state: the fragment clears it when a scan begins and sets it when the
 * user cancels the install or the alias choice, so later resumes skip the certificate check.
 */
package im.dlg.ui.elegant.views.fragments.certificate

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.security.KeyChain
import android.security.KeyChainAliasCallback
import android.support.constraint.ConstraintLayout
import android.support.design.widget.Snackbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import com.bumptech.glide.manager.LifecycleListener
import im.dlg.runtime.Logger2
import im.dlg.sdk.R
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.controllers.auth.AuthActivity
import im.dlg.sdk.controllers.fragment.BaseFragment
import im.dlg.sdk.util.PermissionUtils
import kotlin.properties.Delegates

open class CertificateFragment : BaseFragment(), KeyChainAliasCallback, LifecycleListener {

    /**
     * Last alias delivered by the view model; stays null until loadChosenAlias posts a non-null
     * value.
     */
    private var chosenAlias: String? = null
    /**
     * Bound in onCreateView; reading any of these views before then throws IllegalStateException
     * from Delegates.notNull.
     */
    private var scanButton by Delegates.notNull<Button>()
    private var signInButton by Delegates.notNull<Button>()
    private var certRoot by Delegates.notNull<ConstraintLayout>()
    private var progressBar by Delegates.notNull<ProgressBar>()
    private lateinit var certificateViewModel: CertificateViewModel
    /**
     * Extra key under which the QR scanner's result Intent carries the scanned URL.
     */
    private var scanResultKey = "RESULT_QR_CODE_SCAN"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same model, with its started flag and live
        // subscriptions, survives configuration changes.
        certificateViewModel = ViewModelProviders.of(this).get(CertificateViewModel::class.java)
        // Every observer uses the fragment as lifecycle owner, so it fires only while the fragment
        // is at least started.
        certificateViewModel.loadChosenAlias().observe(this, Observer<String> {
            if (it != null) chosenAlias = it
        })

        certificateViewModel.signInEnabled.observe(this, Observer {
            if (it != null) {
                if (it) {
                    enableSignIn()
                } else {
                    disableSignIn()
                }
            }
        })
        observeNetworkError()
        observeCertificateInstalled()
        observeCertInstallIntent()
        observeCertificateExpired()
        observeKeyChainAccessible()
        observeSecurityLockRequired()
        // True from checkSignInAvailable means a usable certificate exists, so sign-in completes
        // through AuthActivity; false or null only shows a hint to install one.
        certificateViewModel.anonymousSignInRequired.observe(this, Observer {
            if (it != null && it) {
                (activity as AuthActivity).completeSignIn(DialogSDK.get().auth.authWithCertificate())
            } else
                showSnackbar(certRoot, getString(R.string.install_your_certificate))
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_sign_in_cert, container, false)
        certRoot = view.findViewById(R.id.cert_root_layout)
        scanButton = view.findViewById(R.id.scan_qr_code_btn)
        signInButton = view.findViewById(R.id.sign_in_cert_btn)
        progressBar = view.findViewById(R.id.cert_progress_bar)
        // Clearing started lets the next onResume, after the scanner returns, run the key-chain
        // check again.
        scanButton.setOnClickListener { certificateViewModel.apply { started = false
            checkPermission() } }
        signInButton.setOnClickListener { certificateViewModel.checkSignInAvailable() }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from the scanner, the installer and the alias
        // picker; the view model skips it while started is true.
        checkCertificate()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Request 1 with RESULT_OK (-1) goes straight to the alias picker; any other result code
        // for request 1 is handed to the superclass.
        if (requestCode == 1) {
            when (resultCode) {
                -1 -> chooseKeyChainAlias()
                else -> super.onActivityResult(requestCode, resultCode, intent)
            }
        }
        // 1012: QR code scan result
        if (requestCode == 1012 && intent != null) {
            val urlString = intent.getStringExtra(scanResultKey)
            Logger2.log("Certificate", "Have scan result in your app activity : $urlString")
            handleScanResult(urlString)
        }
        // 1013: certificate install result
        if (requestCode == 1013) {

            // Cancelling the installer sets started so onResume does not restart the check;
            // success opens the picker so the user can grant access to the new key.
            when (resultCode) {
                Activity.RESULT_CANCELED -> certificateViewModel.started = true
                Activity.RESULT_OK -> chooseKeyChainAlias()
            }
        }

    }

    /**
     * KeyChainAliasCallback result. A non-null alias is stored through the view model, which uses
     * postValue and can be called from any thread. Null means access was refused and, like a
     * cancelled install, sets started.
     */
    override fun alias(alias: String?) {
        if (alias != null) {
            certificateViewModel.saveAlias(alias)
        } else {
            Logger2.log("Certificate", "User hit Disallow")
            certificateViewModel.started = true
        }
    }

    private fun observeKeyChainAccessible() {
        certificateViewModel.keyChainAccessible.observe(this, Observer {
            // Any emitted value re-enables scanning; the view model only ever emits true here.
            Logger2.log("Certificate", "Lock phone is activate")
            enableScanButton()
        })
    }

    private fun observeSecurityLockRequired() {
        // Emitted when the runtime is not ready; both buttons stop reacting to clicks until
        // keyChainAccessible re-enables scanning.
        certificateViewModel.securityLockRequired.observe(this, Observer {
            disableSignIn()
            disableScanButton()
            showSnackbar(certRoot, getString(R.string.cert_phone_must_be_security_lock))
        })
    }

    private fun observeCertificateExpired() {
        certificateViewModel.certificateExpired.observe(this, Observer {
            showSnackbar(certRoot, getString(R.string.refresh_your_sertificate))
            disableSignIn()
        })
    }

    private fun observeCertInstallIntent() {
        certificateViewModel.certInstallIntent.observe(this, Observer<Intent> {
            // An Intent without a name extra, such as the empty Intent posted after a failed
            // download, is not launched and shows an extraction error instead.
            it?.run {
                val intentName = getStringExtra("name")
                if (intentName.isNullOrEmpty()) {
                    showSnackbar(certRoot, getString(R.string.cert_extract_error))
                    return@Observer
                }
            }
            // The installer's outcome comes back to onActivityResult under request 1013.
            startActivityForResult(it, 1013)
        })
    }

    private fun observeNetworkError() {
        certificateViewModel.networkError.observe(this, Observer {
            hideProgress()
            showSnackbar(certRoot, getString(R.string.check_your_internet_connection))
        })
    }

    private fun observeCertificateInstalled() {
        certificateViewModel.certificateInstalled.observe(this, Observer { hideProgress() })
    }

    private fun checkCertificate() {
        certificateViewModel.checkCertificate()
    }

    /**
     * Only clickability is toggled, not the enabled state, so the button keeps its normal look.
     */
    private fun enableScanButton() {
        scanButton.isClickable = true
    }
    private fun disableScanButton() {
        scanButton.isClickable = false
        Logger2.log("Certificate", "disable scan button")
    }

    private fun disableSignIn() {
        signInButton.isClickable = false
    }

    private fun enableSignIn() {
        signInButton.isClickable = true
        showSnackbar(certRoot, getString(R.string.you_may_be_sing_in))
    }

    private fun openAuthActivity() {
        (activity as? AuthActivity)?.openQrScanner()
    }

    private fun checkPermission() {
        // With permission already granted the scanner opens at once; otherwise the answer arrives
        // in onRequestPermissionsResult under 6465.
        if (PermissionUtils.isPermissionGranted(activity)) {
            openAuthActivity()
        } else {
            PermissionUtils.requestPermission(activity, 6465)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 6465) {
            // Only the first result is checked; a denial or an empty array leaves the scanner
            // closed and shows no message.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openAuthActivity()
            }
        }
    }

    private fun chooseKeyChainAlias() {
        // The picker answers asynchronously through alias().
        KeyChain.choosePrivateKeyAlias(activity, this, // Callback
                arrayOf(), // Any key types.
                null, // Any issuers.
                "localhost", // Requesting host
                -1, // Any port
                "My Key Chain") // Preselected alias
    }

    private fun handleScanResult(s: String) {
        // The spinner stays visible until networkError or certificateInstalled fires, because both
        // observers hide it.
        showProgress()
        certificateViewModel.downloadCertificate(s)
    }

    private fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    private fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    private fun showSnackbar(view: ConstraintLayout, string: String) {
        Snackbar.make(view, string, Snackbar.LENGTH_LONG)?.run { show() }
    }

    companion object

}
