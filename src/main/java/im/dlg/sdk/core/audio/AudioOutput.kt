/*
 * Audio routes that AudioRouter can select and publish through its audioOutput subject.
 */
package im.dlg.sdk.core.audio

enum class AudioOutput {
    DEFAULT,
    LOUDSPEAKER,
    BLUETOOTH
}
