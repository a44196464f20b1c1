/*
 * Keeps one gRPC channel open to an endpoint taken in turn from a list of URIs, and moves to the
 * next endpoint on each connect. The constructor, ensureConnected and updateEndpoints all lead
 * into connect. connect builds a channel at once and, if the certificate manager reports a
 * certificate, later rebuilds it with that SSL context on the Android main thread. The closed flag
 * makes ensureConnected return early while a connect runs and after destroy.
 */
package im.dlg.sdk.core.enummap

import im.dlg.runtime.Logger2 as Logger
import im.dlg.sdk.core.auth.CertificateManager
import io.grpc.ManagedChannel
import io.grpc.ManagedChannelBuilder
import io.grpc.okhttp.OkHttpChannelBuilder
import io.reactivex.android.schedulers.AndroidSchedulers
import java.net.URI
import java.net.URISyntaxException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

open class EndpointChannel(
    private val retryLimit: Int,
    private var endpoints: Array<String>
) {

    // true while a connection is being set up
    @Volatile
    private var closed: Boolean = false
    private val attemptCounter = AtomicInteger(0)
    private val authHandler = CertificateManager()

    var channel: ManagedChannel? = null

    init {
        connect()
    }

    val authManager: CertificateManager
        get() = authHandler

    fun ensureConnected() {
        if (closed) {
            return
        }

        connect()
    }

    // closes the channel; ensureConnected opens no new one after this
    fun destroy() {
        closed = true
        channel?.shutdownNow()
    }

    fun updateEndpoints(eps: Array<String>): Boolean {
        val changed = !endpoints.contentEquals(eps)

        if (changed) {
            endpoints = eps

            connect()
        }

        return changed
    }

    @Synchronized
    private fun connect() {
        // Raised for the length of connect, so a concurrent ensureConnected returns instead of
        // waiting on the lock to reconnect again.
        closed = true
        // Resets the counter before it would overflow, so the index never goes negative. With
        // three endpoints, successive calls pick indexes 1, 2, 0, 1. An empty endpoint array makes
        // the modulo throw.
        attemptCounter.compareAndSet(Int.MAX_VALUE, 0)
        val endpoint = endpoints[attemptCounter.incrementAndGet() % endpoints.size]
        val endpointUri: URI
        try {
            endpointUri = URI(endpoint)
        } catch (e: URISyntaxException) {
            throw RuntimeException(e)
        }


        channel?.shutdown()
        Logger.log("ChannelWrapper", "Initialise connection to: " + endpoint)

        // Only host and port reach the builder; the scheme just decides whether TLS is turned off.
        val channelBuilder = ManagedChannelBuilder.forTarget(endpointUri.authority)
        if ("tcp" == endpointUri.scheme) {
            channelBuilder.usePlaintext()
        }

        authHandler.checkCertificate().observeOn(AndroidSchedulers.mainThread()).subscribe({ isAccessible ->
            if (isAccessible) {
                authHandler.getSslContext(retryLimit).observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ sslContext ->
                        if (sslContext != null) {
                            (channelBuilder as OkHttpChannelBuilder).sslSocketFactory(sslContext.socketFactory)
                        }

                        channel?.shutdown()
                        channel = channelBuilder.keepAliveTime(15, TimeUnit.SECONDS).build()

                        closed = false

                        authHandler.complete()
                    })
            }

        })

        // Built right away so channel is usable before the certificate check answers; the callback
        // above may replace it later.
        channel = channelBuilder.keepAliveTime(15, TimeUnit.SECONDS).build()
        closed = false
    }
}
