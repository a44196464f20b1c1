/*
 * A function object usable as a focus-change listener that logs each change by its constant name.
 */
package im.dlg.sdk.core.audio

import im.dlg.sdk.core.audio.AudioConstantNames.focusChangeName
import im.dlg.sdk.core.audio.AudioRouter.Companion.log

object AudioFocusLogger : (Int) -> Unit {
    override fun invoke(focusChange: Int) {
        log("onAudioFocusChange: ${focusChangeName(focusChange)}")
    }
}
