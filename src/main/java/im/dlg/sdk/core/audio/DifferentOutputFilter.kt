/*
 * Passes an output only when it differs from the requested target.
 */
package im.dlg.sdk.core.audio

import io.reactivex.functions.Predicate

class DifferentOutputFilter(private val output: AudioOutput) : Predicate<AudioOutput> {
    override fun test(it: AudioOutput): Boolean = it != output
}
