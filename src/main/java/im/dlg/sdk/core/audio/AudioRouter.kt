/*
 * Switches the device's audio route through AudioManager and publishes the selected output,
 * Bluetooth headset connection and wired headset state as BehaviorSubjects that replay their
 * latest value. The constructor reads the initial route and registers receivers that feed the two
 * connection subjects. The toggle methods derive a target from a window over audioOutput and hand
 * it to setAudioOutput, which does the routing.
 */
package im.dlg.sdk.core.audio

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.util.Log
import im.dlg.sdk.core.audio.AudioConstantNames.modeName
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject

class AudioRouter(context: Context) {

    companion object {
        
        private val isDebugEnabled = true

        internal fun log(s: String) {
            if (isDebugEnabled) {
                Log.d(AudioRouter::class.java.simpleName, s)
            }
        }
    }

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /**
     * Speakerphone is checked first, so if both are on the start value is LOUDSPEAKER.
     */
    val audioOutput = BehaviorSubject.createDefault(when {
        audioManager.isSpeakerphoneOn -> AudioOutput.LOUDSPEAKER
        audioManager.isBluetoothScoOn -> AudioOutput.BLUETOOTH
        else -> AudioOutput.DEFAULT
    })

    /**
     * Stays false with no adapter or a disabled one; after that only the receiver updates it.
     */
    val bluetoothConnected = BehaviorSubject.createDefault(false)

    val headsetState = BehaviorSubject.createDefault(HeadsetState.DISCONNECTED)

    // Emits (previous, current) pairs of the selected output
    private val audioOutputWindow = audioOutput
        .startWith(AudioOutput.DEFAULT)
        .buffer(2, 1)
        .map(PairMapper)

    private val audioFocusListener = AudioFocusLogger

    init {
        val headsetPlugReceiver = HeadsetPlugReceiver { headsetState.onNext(it) }
        context.registerReceiver(headsetPlugReceiver, IntentFilter(Intent.ACTION_HEADSET_PLUG))

        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter != null) {
            val bluetoothHeadsetReceiver = BluetoothHeadsetReceiver { bluetoothConnected.onNext(it) }
            context.registerReceiver(bluetoothHeadsetReceiver, IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED))

            if (bluetoothAdapter.isEnabled) {
                bluetoothConnected.onNext(bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED)
            }
        }
    }

    /**
     * If the current output already equals next, the filter empties the Maybe and nothing changes.
     * Otherwise, on the main thread, the old route is torn down before the new one starts, and
     * only then is audioOutput updated; for example BLUETOOTH to LOUDSPEAKER stops SCO, turns the
     * speaker on, then emits LOUDSPEAKER.
     */
    fun setAudioOutput(next: AudioOutput): Completable = audioOutput.firstElement()
        .filter(DifferentOutputFilter(next))
        .doOnSuccess(OutputChangeLogger(next))
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSuccess {
            when (it) {
                AudioOutput.LOUDSPEAKER -> audioManager.isSpeakerphoneOn = false
                AudioOutput.BLUETOOTH -> audioManager.stopBluetoothSco()
                AudioOutput.DEFAULT -> Unit
            }
            when (next) {
                AudioOutput.LOUDSPEAKER -> audioManager.isSpeakerphoneOn = true
                AudioOutput.BLUETOOTH -> audioManager.startBluetoothSco()
                AudioOutput.DEFAULT -> Unit
            }
            audioOutput.onNext(next)
        }
        .ignoreElement()

    /**
     * Each subscription replays DEFAULT before the current value, so the first pair is (DEFAULT,
     * current): from LOUDSPEAKER this toggles to DEFAULT, from anything else to LOUDSPEAKER.
     */
    fun toggleLoudspeaker(): Completable = audioOutputWindow.firstElement()
        .map(LoudspeakerOutputResolver)
        .flatMapCompletable { setAudioOutput(it) }

    fun toggleBluetooth(): Completable = audioOutputWindow.firstElement()
        .map(BluetoothOutputResolver)
        .flatMapCompletable { setAudioOutput(it) }

    /**
     * Compares with the live AudioManager mode, so asking for the mode already set neither logs
     * nor writes.
     */
    fun setAudioMode(audioMode: Int) {
        val currentMode = audioManager.mode
        if (currentMode != audioMode) {
            log("change audio mode from ${modeName(currentMode)} to ${modeName(audioMode)}")
            audioManager.mode = audioMode
        }
    }
}
