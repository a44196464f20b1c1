/*
 * Registers a push token with the messenger under the SDK's app id, or only logs and skips when
 * the id is zero. A null token is passed on as it is.
 */
package im.dlg.sdk.push

import im.dlg.runtime.Logger2
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.util.Messengers

internal object FcmTokenRegistrar {
    fun registerToken(token: String?) {
        val pushId = DialogSDK.get().appId
        if (pushId != 0L) {
            Logger2.debug("FCMmanager", "Registering FCM Push... pushId=$pushId, token=$token")
            Messengers.instance().registerPush(pushId, token)
        } else {
            Logger2.debug("FCMmanager", "Do not register FCM Push: pushId is zero")
        }
    }
}
