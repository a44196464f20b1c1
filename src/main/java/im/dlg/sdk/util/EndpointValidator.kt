package im.dlg.sdk.util

import android.annotation.SuppressLint
import android.net.Uri
import android.support.v4.util.PatternsCompat

object EndpointValidator {

    /**
     * Compared case-sensitively, so "WSS" is rejected.
     */
    private val SCHEMES = listOf("tls", "ssl", "tcp", "ws", "wss")

    // A valid endpoint has a host that matches a web address and one of the allowed schemes
    @SuppressLint("RestrictedApi")
    fun isValidEndpoint(endpoint: String): Boolean {
        if (endpoint.isBlank()) return false
        val endpointUri = Uri.parse(endpoint)
        val scheme = endpointUri.scheme
        return endpointUri.host?.let {
            val webUrlPattern = PatternsCompat.AUTOLINK_WEB_URL
            // matchEntire needs the whole host to match, not just part of it.
            !it.isBlank() && webUrlPattern.toRegex().matchEntire(it)?.value != null && scheme != null && isAllowedScheme(scheme)
        } ?: false
    }

    private fun isAllowedScheme(scheme: String): Boolean = SCHEMES.contains(scheme)

}
