/*
 * Wraps a ClientCertificateManager and hands it certificate tasks: building an SSL context,
 * checking installation and expiry, downloading a certificate and making an install intent. The
 * context, expiry and intent calls are each subscribed on a new thread, while the others keep the
 * scheduler of the returned Single. Callers can wait on ready until complete() is called.
 */
package im.dlg.sdk.core.auth

import android.content.Intent
import im.dlg.runtime.lock.LockChecker
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.AsyncSubject
import java.security.KeyManagementException
import java.security.cert.CertificateException
import javax.net.ssl.SSLContext

class CertificateManager {

    private val runtime = LockChecker()
    private val certRuntime = ClientCertificateManager()
    val ready = AsyncSubject.create<Boolean>()

    fun isRuntimeReady() = runtime.isSecured

    @Throws(KeyManagementException::class, CertificateException::class)
    fun getSslContext(time: Int): Single<SSLContext> {
        return certRuntime.createSslContext(time)
            .subscribeOn(Schedulers.newThread())
    }

    fun checkCertificate(): Single<Boolean> {
        return certRuntime.isCertificateInstalled()
    }

    fun isCertificateTrusted(time: Int): Single<Boolean> {
        return certRuntime.checkCertificateExpiry(time)
            .subscribeOn(Schedulers.newThread())
    }

    fun downloadCert(fileUrl: String): Single<ByteArray> {
        return certRuntime.downloadCertificate(fileUrl)
    }

    fun extractCert(certBytes: ByteArray, fileUrl: String): Single<Intent> {
        return certRuntime.createInstallIntent(certBytes, fileUrl)
            .subscribeOn(Schedulers.newThread())
    }

    fun getAlias() = certRuntime.alias

    fun setAlias(alias: String) {
        certRuntime.setAlias(alias)
    }

    fun complete() {
        // onNext must come before onComplete. The AsyncSubject gives subscribers, late ones
        // included, only the last value at completion, and this is what delivers true.
        ready.onNext(true)
        ready.onComplete()
    }

    companion object

}
