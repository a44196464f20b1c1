package im.dlg.sdk.core.calls2

enum class VideoSource2 {
    CAMERA,
    SCREEN_SHARE,
    REMOTE
}
