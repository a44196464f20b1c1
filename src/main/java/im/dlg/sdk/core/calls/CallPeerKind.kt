/*
 * Call peer kinds. The database stores their ordinals, so keep this order.
 */
package im.dlg.sdk.core.calls

enum class CallPeerKind {
    PRIVATE, GROUP, PRIVATE_ENCRYPTED, SIP
}
