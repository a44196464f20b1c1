/*
 * Manages a client certificate kept in the Android KeyChain under an alias stored in private
 * shared preferences. Lookups, expiry checks and downloads are wrapped in RxJava Singles. KeyChain
 * lookups and network work run on new threads, and download and expiry results are delivered on
 * the main thread. createSslContext builds a TLS context that presents the KeyChain certificate
 * and, when a CA resource is given, trusts only that CA. downloadCertificate fetches raw bytes,
 * which createInstallIntent turns into a system install intent, and setAlias chooses the KeyChain
 * entry that the lookups read.
 */
package im.dlg.sdk.core.auth

import android.content.Context
import android.content.Intent
import android.security.KeyChain
import android.security.KeyChainException
import im.dlg.runtime.Logger2
import im.dlg.runtime.platform.AppContextProvider
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.io.InputStream
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.PrivateKey
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

open class ClientCertificateManager {

    private val androidContext = AppContextProvider.getContext()

    /**
     * Read from preferences on each access, falling back to "My Key Chain" until setAlias has
     * stored a value.
     */
    open val alias: String
        get() {
            val sharedPreferences = androidContext.getSharedPreferences("keychain", Context.MODE_PRIVATE)
            return sharedPreferences.getString("alias", "My Key Chain")
        }

    /**
     * No scheduler is set, so the KeyChain reads done by certificateHolder run on the subscribing
     * thread. Any exception that leaves the lambda, including the wrapped ones below and a
     * CertificateException from certificateHolder, reaches the subscriber through Single.create as
     * onError.
     */
    open fun createSslContext(caResId: Int): Single<SSLContext> {
        return Single.create<SSLContext>(SingleOnSubscribe { emitter ->
            try {
                val context = SSLContext.getInstance("TLS")
                val keyStore = KeyStore.getInstance("PKCS12")
                val kmf = KeyManagerFactory.getInstance("X509")
                val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())

                // Loading CAs from an InputStream
                val cf = CertificateFactory.getInstance("X.509")

                // With caResId 0, no CA is loaded, the keystore is never used, and init receives
                // null trust managers, so the platform's default trust applies.
                if (caResId != 0) {
                    val caInput: InputStream = androidContext.resources.openRawResource(caResId)
                    val ca: Certificate
                    try {
                        ca = cf.generateCertificate(caInput)
                    } finally {
                        caInput.close()
                    }

                    // Loading with null creates an empty keystore, so the CA is its only entry and
                    // the trust managers built from it accept only chains that lead to that CA.
                    keyStore.load(null, null)
                    keyStore.setCertificateEntry("ca", ca)
                    kmf.init(keyStore, "".toCharArray())
                    // the server's certificate is checked against this CA
                    tmf.init(keyStore)
                }

                val managers: Array<KeyManager>

                // kmf's key managers are consulted only when a CA was loaded; otherwise
                // certificateHolder is the sole key manager.
                val managerFactories = if (caResId != 0) kmf.keyManagers else arrayOf()

                if (managerFactories.isNotEmpty()) {
                    val km = kmf.keyManagers[0]
                    // certificateHolder is placed first, and only kmf's first key manager is added
                    // after it.
                    managers = arrayOf(certificateHolder, km)
                } else {
                    managers = arrayOf(certificateHolder)
                }

                // A null SecureRandom lets the provider choose its default source.
                context.init(managers, if (caResId != 0) tmf.trustManagers else null, null)

                emitter.onSuccess(context)
            } catch (e: NoSuchAlgorithmException) {
                // Each of these is wrapped in a RuntimeException and thrown out of the lambda,
                // where Single.create turns it into onError.
                throw RuntimeException("Should not happen...", e)
            } catch (e: KeyStoreException) {
                throw RuntimeException("Should not happen...", e)
            } catch (e: IOException) {
                throw RuntimeException("Should not happen...", e)
            }
        })
    }

    open fun isCertificateInstalled(): Single<Boolean> {
        return Single.create<Boolean>(SingleOnSubscribe { emitter ->
            var installed = false
            try {
                // Both the chain and the private key must be present. A KeyChainException or
                // IllegalStateException leaves installed false instead of failing the Single, and
                // the blocking lookup runs on a new thread.
                if (KeyChain.getCertificateChain(androidContext, alias) != null
                        && KeyChain.getPrivateKey(androidContext, alias) != null) {
                    installed = true
                }
            } catch (e: KeyChainException) {
            } catch (e: IllegalStateException) {
            }
            emitter.onSuccess(installed)
        }).subscribeOn(Schedulers.newThread())
    }

    open fun setAlias(alias: String) {
        val sharedPreferences = androidContext.getSharedPreferences("keychain", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("alias", alias)
        // apply writes to disk asynchronously, but later reads of alias in this process see the
        // new value at once.
        editor.apply()
    }

    /**
     * Emits true when fewer than expiryNotification whole days remain before the first
     * certificate's notAfter. The chain is loaded on a new thread and the result is delivered on
     * the main thread, while a missing or invalid chain arrives as an error.
     */
    open fun checkCertificateExpiry(expiryNotification: Int): Single<Boolean> {
        return Single.create<Boolean>(SingleOnSubscribe { emitter ->
            loadCertificateChainFor(androidContext, alias)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { certificates ->
                        if (certificates.isNotEmpty()) {
                            val sdfDate = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ROOT)
                            val expiryMilis = certificates[0].notAfter.time
                            val beforeExpiryMilis = certificates[0].notBefore.time
                            val currentMillis = Date().time
                            // Integer division truncates: with 36 hours left this gives 1, so an
                            // expiryNotification of 2 yields true. An expired chain never gets
                            // here because CertificateChainLoader rejects it.
                            val daysAfter: Long = (expiryMilis - currentMillis) / (1000 * 60 * 60 * 24)
                            // Counts hours rather than days until notBefore, and the value is only
                            // logged.
                            val daysBefore: Long = (beforeExpiryMilis - currentMillis) / (1000 * 60 * 60)
                            Logger2.debug("AuthCertificate", "after " + sdfDate.format(expiryMilis)
                                    + " before " + sdfDate.format(beforeExpiryMilis)
                                    + " current " + sdfDate.format(currentMillis))
                            Logger2.debug("AuthCertificate", "day after $daysAfter hour Before: $daysBefore")
                            emitter.onSuccess(daysAfter < expiryNotification)
                        }
                    }, Consumer { emitter.onError(it) })
        })
    }

    /**
     * Computed on each access, so every read goes to the KeyChain for the current alias. A missing
     * chain or key, or a failed lookup, becomes a CertificateException.
     */
    private val certificateHolder: SingleAliasKeyManager
        get() {
            val certChain: Array<X509Certificate>?
            val key: PrivateKey?

            try {
                certChain = KeyChain.getCertificateChain(androidContext, alias)
                key = KeyChain.getPrivateKey(androidContext, alias)
            } catch (e: KeyChainException) {
                throw CertificateException(e)
            } catch (e: InterruptedException) {
                throw CertificateException(e)
            }

            if (certChain == null || key == null) {
                throw CertificateException("Can't access certificate from keystore")
            }

            return SingleAliasKeyManager(alias, certChain, key)
        }

    private fun loadCertificateChainFor(context: Context, alias: String): Single<Array<X509Certificate>> {
        return Single.create<Array<X509Certificate>>(CertificateChainLoader(context, alias))
                .subscribeOn(Schedulers.newThread())
    }

    /**
     * Rejects an empty chain and any certificate outside its validity period; the thrown
     * exceptions reach the subscriber through Single.create as onError.
     */
    private class CertificateChainLoader
    internal constructor(private val context: Context, private val alias: String) : SingleOnSubscribe<Array<X509Certificate>> {

        override fun subscribe(emitter: SingleEmitter<Array<X509Certificate>>) {
            val certificateChain = KeyChain.getCertificateChain(context, alias)
            if (certificateChain.isEmpty()) {
                throw KeyChainException("No certificate chain found for: $alias")
            }

            try {
                for (cert in certificateChain) {
                    cert.checkValidity()
                }
            } catch (e: CertificateException) {
                // The alias is appended directly to the original message, with no separator.
                throw CertificateException(e.message + alias)
            }

            emitter.onSuccess(certificateChain)
        }
    }

    /**
     * The URL goes through flatMap into CertificateDownloader, so each subscription starts a fresh
     * request. ErrorLogger logs any error, which is still passed on to the subscriber.
     */
    open fun downloadCertificate(fileUrl: String): Single<ByteArray> {
        return Single.just<String>(fileUrl)
                .flatMap(CertificateDownloader.getInstance())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(ErrorLogger.getInstance())
    }

    private class CertificateDownloader : Function<String, Single<ByteArray>> {

        public override fun apply(s: String): Single<ByteArray> {
            return downloadBytes(s)
        }

        private fun downloadBytes(url: String): Single<ByteArray> {
            // Each download creates a new OkHttpClient.
            val httpClient = OkHttpClient()
            val request = Request.Builder().url(url).build()
            return Single.create<ByteArray>(CertificateDownloadEmitter(httpClient, request))
        }

        private class CertificateDownloadEmitter internal constructor(private val client: OkHttpClient, private val request: Request) : SingleOnSubscribe<ByteArray> {

            override fun subscribe(it: SingleEmitter<ByteArray>) {
                // enqueue runs the call on OkHttp's own threads, and the callback completes the
                // Single.
                client.newCall(request).enqueue(CertificateDownloadCallback(it))
            }

            class CertificateDownloadCallback internal constructor(private val emitter: SingleEmitter<ByteArray>) : Callback {

                override fun onFailure(call: Call?, e: IOException) {
                    emitter.onError(e)
                }

                @Throws(IOException::class)
                override fun onResponse(call: Call?, response: Response?) {
                    // an error page (404 and the like) is no certificate
                    if (response != null && !response.isSuccessful) {
                        response.close()
                        emitter.onError(IOException("HTTP " + response.code()))
                        return
                    }
                    // A null response or body yields an empty array rather than an error; bytes()
                    // reads the whole body and closes it.
                    val result = response?.body()?.bytes() ?: byteArrayOf()
                    emitter.onSuccess(result)
                }
            }
        }

        companion object {
            /**
             * A single shared instance holds no per-download state, because each apply builds its
             * own client and request.
             */
            private val INSTANCE = CertificateDownloader()

            fun getInstance(): CertificateDownloader {
                return INSTANCE
            }
        }
    }

    /**
     * The intent is built immediately and the Single only emits it. For example, a URL ending in
     * /user.P12 gives the name "user" and, after lowercasing, the type "p12", so the bytes and
     * name are attached.
     */
    open fun createInstallIntent(certBytes: ByteArray, fileUrl: String): Single<Intent> {
        val intent = KeyChain.createInstallIntent()
        var cerName = "My Key Chain"
        var mimeType: String? = null
        try {
            cerName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.length)
            mimeType = cerName.substring(cerName.lastIndexOf(".") + 1, cerName.length).toLowerCase()
            // Without a dot, lastIndexOf gives -1, so mimeType becomes the whole lowercased name
            // and this line throws and is logged. Extras are then added only if that name is
            // exactly pfx or p12.
            cerName = cerName.substring(0, cerName.lastIndexOf("."))
        } catch (e: Exception) {
            Logger2.error("AuthCertificate", "Failed to retrieve certificate user name " + e)
        }

        // Only pfx or p12 files get the certificate bytes under "PKCS12"; for any other type, the
        // install intent carries no payload.
        if (mimeType != null && (mimeType == "pfx" || mimeType == "p12")) {
            intent.putExtra("PKCS12", certBytes)
            intent.putExtra("name", cerName)
        }
        return Single.create<Intent>(InstallIntentEmitter(intent))
    }

    private class InstallIntentEmitter internal constructor(private val intent: Intent) : SingleOnSubscribe<Intent> {

        override fun subscribe(emitter: SingleEmitter<Intent>) {
            emitter.onSuccess(intent)
        }
    }

    /**
     * One shared instance logs each failed download; it does not handle the error.
     */
    private class ErrorLogger private constructor() : Consumer<Throwable> {

        override fun accept(throwable: Throwable) {
            Logger2.error("AuthCertificate", throwable)
        }

        companion object {
            private val INSTANCE = ErrorLogger()

            fun getInstance(): ErrorLogger {
                return INSTANCE
            }
        }
    }
}
