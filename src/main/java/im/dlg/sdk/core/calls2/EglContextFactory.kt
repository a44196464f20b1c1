package im.dlg.sdk.core.calls2

import org.webrtc.EglBase
import org.webrtc.EglBaseCompat

internal object EglContextFactory : () -> EglBase.Context {

    override fun invoke(): EglBase.Context {
        return EglBaseCompat.create().eglBaseContext
    }
}
