package im.dlg.sdk.core.audio

import io.reactivex.functions.Function

// Switches to bluetooth, or back to the previous output if bluetooth is already current
object BluetoothOutputResolver : Function<Pair<AudioOutput, AudioOutput>, AudioOutput> {
    override fun apply(pair: Pair<AudioOutput, AudioOutput>): AudioOutput {
        val (previous, current) = pair
        return if (current != AudioOutput.BLUETOOTH) AudioOutput.BLUETOOTH else previous
    }
}
