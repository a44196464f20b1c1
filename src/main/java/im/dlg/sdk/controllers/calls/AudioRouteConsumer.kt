/*
 * Sets the view's Bluetooth and speaker flags from each emitted audio output; any other output
 * turns both off.
 */
package im.dlg.sdk.controllers.calls

import im.dlg.sdk.controllers.calls.CallPresenter.CallView
import im.dlg.sdk.core.audio.AudioOutput
import io.reactivex.functions.Consumer

class AudioRouteConsumer(private val callView: CallView) : Consumer<AudioOutput> {
    override fun accept(t: AudioOutput) {
        callView.setBluetoothOn(t == AudioOutput.BLUETOOTH)
        callView.setSpeakerOn(t == AudioOutput.LOUDSPEAKER)
    }
}
