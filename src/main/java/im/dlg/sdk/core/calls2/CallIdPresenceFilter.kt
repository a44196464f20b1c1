package im.dlg.sdk.core.calls2

import io.reactivex.c.k

internal object CallIdPresenceFilter : k<Map<String, String>> {
    override fun test(params: Map<String, String>): Boolean = params.containsKey("callId")
}
