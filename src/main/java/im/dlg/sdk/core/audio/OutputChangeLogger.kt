/*
 * Logs a route change, taking the old output as its argument and the target from construction.
 */
package im.dlg.sdk.core.audio

import im.dlg.sdk.core.audio.AudioRouter.Companion.log
import io.reactivex.functions.Consumer

class OutputChangeLogger(private val next: AudioOutput) : Consumer<AudioOutput> {
    override fun accept(previous: AudioOutput) {
        log("change output from $previous to $next")
    }
}
