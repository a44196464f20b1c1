/*
 * Wired headset states reported by the plug receiver, distinguishing whether a microphone is
 * present.
 */
package im.dlg.sdk.core.audio

enum class HeadsetState {
    DISCONNECTED,
    WITH_MIC,
    WITHOUT_MIC
}
