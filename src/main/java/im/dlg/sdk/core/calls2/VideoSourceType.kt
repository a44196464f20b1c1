/*
 * Where a video comes from: local camera, shared screen, or the remote peer.
 */
package im.dlg.sdk.core.calls2

enum class VideoSourceType {
    CAMERA,
    SCREEN_SHARE,
    REMOTE
}
