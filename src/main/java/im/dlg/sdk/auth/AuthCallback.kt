/*
 * Receives the outcome of the dialog login: an auth result or an exception.
 */
package im.dlg.sdk.auth

import im.dlg.core.AuthResult

interface AuthCallback {
    fun onSuccess(authResult: AuthResult)

    fun onError(e: Exception)
}
