/*
 * Turns AudioManager focus-change and mode integers into their constant names for log messages.
 * Each function is a single when over the known constants and falls back to "UNKNOWN" followed by
 * the raw number, so no input value throws.
 */
package im.dlg.sdk.core.audio

import android.media.AudioManager.AUDIOFOCUS_GAIN
import android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
import android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE
import android.media.AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
import android.media.AudioManager.AUDIOFOCUS_LOSS
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
import android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
import android.media.AudioManager.MODE_CURRENT
import android.media.AudioManager.MODE_INVALID
import android.media.AudioManager.MODE_IN_CALL
import android.media.AudioManager.MODE_IN_COMMUNICATION
import android.media.AudioManager.MODE_NORMAL
import android.media.AudioManager.MODE_RINGTONE

object AudioConstantNames {

    /**
     * Covers three loss and four gain values; a value matching none of them, say 99, returns
     * "UNKNOWN 99".
     */
    fun focusChangeName(focusChange: Int): String = when (focusChange) {
        AUDIOFOCUS_LOSS -> "AUDIOFOCUS_LOSS"
        AUDIOFOCUS_LOSS_TRANSIENT -> "AUDIOFOCUS_LOSS_TRANSIENT"
        AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK"
        AUDIOFOCUS_GAIN -> "AUDIOFOCUS_GAIN"
        AUDIOFOCUS_GAIN_TRANSIENT -> "AUDIOFOCUS_GAIN_TRANSIENT"
        AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK -> "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK"
        AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE -> "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE"
        else -> "UNKNOWN $focusChange"
    }

    /**
     * Includes MODE_INVALID and MODE_CURRENT besides the four concrete modes; anything else falls
     * through to the same UNKNOWN form.
     */
    fun modeName(currentMode: Int): String = when (currentMode) {
        MODE_INVALID -> "MODE_INVALID"
        MODE_CURRENT -> "MODE_CURRENT"
        MODE_NORMAL -> "MODE_NORMAL"
        MODE_RINGTONE -> "MODE_RINGTONE"
        MODE_IN_CALL -> "MODE_IN_CALL"
        MODE_IN_COMMUNICATION -> "MODE_IN_COMMUNICATION"
        else -> "UNKNOWN $currentMode"
    }
}
