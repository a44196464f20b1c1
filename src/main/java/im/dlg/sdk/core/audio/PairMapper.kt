/*
 * Turns a buffered list into a pair of its first two elements.
 */
package im.dlg.sdk.core.audio

import io.reactivex.functions.Function

object PairMapper : Function<List<AudioOutput>, Pair<AudioOutput, AudioOutput>> {
    override fun apply(it: List<AudioOutput>): Pair<AudioOutput, AudioOutput> = Pair(it[0], it[1])
}
