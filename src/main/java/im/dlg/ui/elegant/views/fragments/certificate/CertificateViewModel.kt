/*
 * Holds the certificate sign-in state and talks to the SDK's CertificateManager through RxJava,
 * turning each asynchronous result into a LiveData event that the fragment observes.
 * checkCertificate starts a chain: a runtime-readiness test, then a certificate check, then either
 * a channel re-initialisation or an expiry check with a 30-day argument, ending in signInEnabled
 * or certificateExpired. downloadCertificate feeds installCertificate, whose intent reaches the
 * fragment through certInstallIntent. Every subscription joins one CompositeDisposable that
 * onCleared clears, and most observe on the main thread so LiveData.value can be set directly.
 */
package im.dlg.ui.elegant.views.fragments.certificate

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.content.Intent
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.core.auth.CertificateManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiConsumer

class CertificateViewModel : ViewModel() {

    /**
     * Set by the fragment when a flow is cancelled and cleared when a scan starts; while it is
     * true, checkCertificate does nothing.
     */
    var started: Boolean = false
    /**
     * Becomes true after the first check that finds no accessible certificate, so a later positive
     * check is handled as a fresh install that needs a channel re-init.
     */
    private var installRequested: Boolean = false
    val keyChainAccessible = MutableLiveData<Boolean>()
    val securityLockRequired = MutableLiveData<Boolean>()
    val certInstallIntent = MutableLiveData<Intent>()
    private val chosenAlias = MutableLiveData<String>()
    val signInEnabled = MutableLiveData<Boolean>()
    val certificateExpired = MutableLiveData<Boolean>()
    val anonymousSignInRequired = MutableLiveData<Boolean>()
    val networkError = MutableLiveData<Boolean>()
    val certificateInstalled = MutableLiveData<Boolean>()
    private val authRepository: CertificateManager

    private val disposables: CompositeDisposable

    init {
        authRepository = DialogSDK.get().connectionManager.getAuthState()
        disposables = CompositeDisposable()
    }

    private fun getChosenAlias(): LiveData<String> {
        return chosenAlias
    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    fun checkCertificate() {
        if (!started) {
            checkKeyChainAccess()
        }
    }

    private fun checkKeyChainAccess() {
        if (authRepository.isRuntimeReady()) {
            keyChainAccessible.value = true
            subscribeKeyChainCheck()
        } else {
            securityLockRequired.value = true
        }
    }

    private fun subscribeKeyChainCheck() {
        disposables.add(authRepository.checkCertificate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { isKeyChainAccessible ->
                    if (isKeyChainAccessible && installRequested) {
                        // The certificate appeared after an earlier negative check, so sign-in
                        // stays off until the re-initialised channel reports ready.
                        reInitChannel()
                        signInEnabled.value = false
                    } else if (isKeyChainAccessible) {
                        // The certificate was present on the first check, so the flow goes
                        // straight to the expiry test.
                        checkExpiry(30)
                    }
                    if (!isKeyChainAccessible && !installRequested) {
                        installRequested = true
                    }
                })
    }

    fun checkSignInAvailable() {
        disposables.add(authRepository.checkCertificate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.functions.Consumer<Boolean> { anonymousSignInRequired.value = it }))
    }

    fun loadChosenAlias(): LiveData<String> {
        // postValue delivers asynchronously, so observers receive the stored alias after this
        // method returns.
        chosenAlias.postValue(authRepository.getAlias())
        return getChosenAlias()
    }

    fun saveAlias(alias: String) {
        authRepository.setAlias(alias)
        chosenAlias.postValue(alias)
    }

    private fun reInitChannel() {
        if (DialogSDK.get().connectionManager != null) {
            DialogSDK.get().connectionManager.reInitChannelWrapper()
        }
        // Each true from ready enables sign-in and repeats the expiry test, which can then switch
        // the screen to expired.
        disposables.add(authRepository.ready.subscribe { isReInitChannelWrapper ->
            if (isReInitChannelWrapper) {
                signInEnabled.value = true
                checkExpiry(30)
            }
        })
    }

    fun downloadCertificate(fileUrl: String) {
        disposables.add(authRepository.downloadCert(fileUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(BiConsumer<ByteArray, Throwable> { byteArray, error ->
                    // Network failures are recognised by the error text
                    if (error != null && (error.toString().contains("Unable to resolve host") ||
                                    error.toString().contains("failed to connect", ignoreCase = true))) {
                        networkError.value = true
                    } else if (error != null) {
                        // any other failure: nothing to install, shown as a certificate that could not be read
                        certificateInstalled.value = false
                        // An empty Intent has no name extra, so the fragment shows the extraction
                        // error rather than launching it.
                        certInstallIntent.value = Intent()
                    } else {
                        installCertificate(byteArray, fileUrl)
                        // Set as soon as extraction starts, before its intent arrives; observers
                        // use it only to hide the progress bar.
                        certificateInstalled.value = true
                    }

                }))
    }

    fun installCertificate(certBytes: ByteArray, fileUrl: String) {
        disposables.add(authRepository.extractCert(certBytes, fileUrl).observeOn(AndroidSchedulers.mainThread()).subscribe { intent ->
            certInstallIntent.value = intent
        })
    }

    private fun checkExpiry(days: Int) {
        // A true emission counts as expired and false enables sign-in; an error is also treated as
        // expired.
        disposables.add(authRepository.isCertificateTrusted(days).observeOn(AndroidSchedulers.mainThread()).subscribe({ isExpired ->
            if (isExpired) {
                certificateExpired.value = true
            } else {
                signInEnabled.value = true
            }
        }, { certificateExpired.value = true }))
    }
}
