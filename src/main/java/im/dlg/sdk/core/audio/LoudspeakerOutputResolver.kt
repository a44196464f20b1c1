package im.dlg.sdk.core.audio

import io.reactivex.functions.Function

// Switches to the loudspeaker, or back to the previous output if the loudspeaker is already current
object LoudspeakerOutputResolver : Function<Pair<AudioOutput, AudioOutput>, AudioOutput> {
    override fun apply(pair: Pair<AudioOutput, AudioOutput>): AudioOutput {
        val (previous, current) = pair
        return if (current != AudioOutput.LOUDSPEAKER) AudioOutput.LOUDSPEAKER else previous
    }
}
