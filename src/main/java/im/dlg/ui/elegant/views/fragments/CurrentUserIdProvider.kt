/*
 * Reads the messenger's current user id again on every invocation rather than caching it.
 */
package im.dlg.ui.elegant.views.fragments

import im.dlg.sdk.util.Messengers

private object CurrentUserIdProvider : () -> Int {

    override fun invoke(): Int {
        return Messengers.getMessenger().userId
    }
}
