/*
 * Finds a server for a login's domain by asking DNS for the domain's SRV records and trying the
 * endpoints they name. autoDetect looks up the records on the single-thread scheduler and turns
 * them into URIs ordered by SRV priority. It passes each URI in turn to the caller's auth function
 * and yields the first AuthResult any endpoint gives. splitLoginAndUrl separately breaks a
 * "login@domain" string into its two parts.
 */
package im.dlg.sdk.core.auth

import android.annotation.SuppressLint
import android.support.v4.util.PatternsCompat
import im.dlg.core.AuthResult
import im.dlg.sdk.core.auth.exceptions.AutoDetectException
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.minidns.record.SRV
import org.minidns.hla.ResolverApi
import org.minidns.DnsClient
import org.minidns.dnsmessage.DnsMessage
import java.net.InetAddress

object AutoDetector {

    /**
     * The setting "host:port" of the DNS server the SRV lookup asks; unset, the system's servers
     * are asked on port 53.
     */
    const val DNS_PROPERTY = "im.dlg.dns"

    private fun resolver(): ResolverApi {
        val setting = System.getProperty(DNS_PROPERTY) ?: return ResolverApi.INSTANCE
        val host = InetAddress.getByName(setting.substringBeforeLast(':'))
        val port = setting.substringAfterLast(':').toInt()
        return ResolverApi(object : DnsClient() {
            override fun query(queryBuilder: DnsMessage.Builder): DnsMessage? {
                return query(newQuestion(queryBuilder).build(), host, port)
            }
        })
    }

    fun autoDetect(
        loginOrDomain: String?,
        actionAuthForCheckEndpoint: (String) -> Observable<AuthResult>
    ): Single<AuthResult> {
        val domain = loginOrDomain

        // Emits the answer set once, or an error. Observable.create delivers exceptions thrown
        // inside, such as those from resolveSrv or throwIfErrorResponse, as onError.
        return Observable.create<Set<SRV>> { emitter ->
            if(domain == null) {
                emitter.onError(AutoDetectException("Domain invalid"))
                return@create
            }

            if (domain.isBlank()) {
                emitter.onError(AutoDetectException("Domain not found"))
            } else {
                // For domain "example.com" the name asked is "_dlg._grpc.example.com".
                val srvUrl = "_dlg._grpc.$domain"
                val srvRecords = resolver().resolveSrv(srvUrl)
                // Checked before the resolution error, so an empty answer always reports "Empty
                // SRV set".
                if(srvRecords.answers.isEmpty()) {
                    emitter.onError(AutoDetectException("Empty SRV set"))
                    return@create
                }

                val resolutionError = srvRecords.resolutionUnsuccessfulException
                if (resolutionError != null) emitter.onError(resolutionError)
                else {
                    if (srvRecords.wasSuccessful()) {
                        emitter.onNext(srvRecords.answersOrEmptySet)
                        emitter.onComplete()
                    } else {
                        srvRecords.throwIfErrorResponse()
                    }
                }
            }
        }
            .flatMap(SrvRecordsToUris)
            // Endpoints are tried one after another; a failing endpoint is skipped
            .concatMap { endpoint ->
                actionAuthForCheckEndpoint(endpoint).onErrorResumeNext(Observable.empty<AuthResult>())
            }
            .firstOrError()
            .subscribeOn(Schedulers.single())
    }

    private object SrvRecordsToUris : Function<Set<SRV>, Observable<String>> {
        override fun apply(srvRecords: Set<SRV>): Observable<String> {
            return Observable.fromIterable(toUris(srvRecords))
        }
    }

    private object SrvPriorityComparator : Comparator<SRV> {
        override fun compare(a: SRV, b: SRV): Int {
            // Puts lower priority values first.
            return if (a.priority < b.priority) -1 else 1
        }
    }

    private fun toUris(records: Set<SRV>): List<String> {
        val sortedRecords = records.sortedWith(SrvPriorityComparator)
        return sortedRecords.map { record ->
            toUri(record)
        }
    }

    private fun toUri(srv: SRV): String {
        val scheme = when (srv.weight) {
            80 -> "tcp"
            443 -> "tls"
            else -> "tls"
        }
        return "$scheme://${srv.target.ace}:${srv.port}"
    }

    @SuppressLint("RestrictedApi")
    fun splitLoginAndUrl(string: String): Pair<String, String?> {
        // Index of the first '@'; any later '@' stays in the domain part.
        var atPairIndex: Int? = null
        run search@{
            string.forEachIndexed { index, char ->
                if (char == '@') {
                    atPairIndex = index
                    return@search
                }
            }
        }
        // Without '@', the whole string is the login and the domain is "". A blank domain after
        // '@' also gives "", while a domain the web URL pattern can't match gives null.
        return atPairIndex?.let { atIndex ->
            val domain = string.substring(atIndex + 1)
            val userLogin = string.substring(0, atIndex)
            if (domain.isBlank()) return Pair(userLogin, "")
            else
                return Pair(
                    userLogin,
                    PatternsCompat.AUTOLINK_WEB_URL.toRegex().find(domain)?.value
                )
        } ?: Pair(string, "")
    }
}
