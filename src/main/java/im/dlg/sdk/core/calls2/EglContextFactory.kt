/*
 * Supplies a new EGL context per invocation by creating a fresh EglBase.
 */
package im.dlg.sdk.core.calls2

import org.webrtc.EglBase

internal object EglContextFactory : () -> EglBase.Context {

    override fun invoke(): EglBase.Context {
        return EglBase.create().eglBaseContext
    }
}
