/*
 * Plays call tones and vibration, driven by the combined call state and presented flag and
 * observed on the main thread. Each emission recomputes which tone applies, in the priority order
 * ringtone, ringback, rejected, busy. It cancels vibration, then starts that tone or stops
 * playback. At most one MediaPlayer is held at a time, and playingUri keeps a repeated emission
 * from restarting the tone already playing. dispose clears the subscription reference, which also
 * marks the object disposed, then silences vibration and sound.
 */
package im.dlg.sdk.core.calls2

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Vibrator
import im.dlg.runtime.Logger2
import im.dlg.sdk.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import java.util.concurrent.atomic.AtomicReference

class CallBeeper(
    private val context: Context,
    call: CallController,
    presented: Observable<Boolean>
) : Disposable {

    /**
     * Set and cleared together with player by startPlaying and stopPlaying.
     */
    private var playingUri: Uri? = null
    private var player: MediaPlayer? = null
    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val ringtoneUri =
        Uri.parse("android.resource://" + context.packageName + "/" + R.raw.ringtone)
    private val ringbackUri =
        Uri.parse("android.resource://" + context.packageName + "/" + R.raw.tone)
    private val busyUri =
        Uri.parse("android.resource://" + context.packageName + "/" + R.raw.busy)
    private val rejectedUri =
        Uri.parse("android.resource://" + context.packageName + "/" + R.raw.decline)
    /**
     * A null value means disposed; getAndSet lets only one dispose call reach the subscription.
     */
    private val subscription = AtomicReference<Disposable>()

    init {

        subscription.set(
            Observables.combineLatest(
                call.observeState(),
                presented
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { (state, presented) ->

                    log("changed state=$state, presented=$presented")

                    // Ringtone applies only when the call is not connected, and ringback only when
                    // it is. A ringer in silent mode skips the ringtone and falls through to the
                    // later branches.
                    val playRingtone = !isSilentMode() && !call.isConnected && state == CallController.CallState.RINGING
                    val playRingback = call.isConnected && (state == CallController.CallState.RINGING || state == CallController.CallState.CONNECTING_TO_PEER)
                    val playRejected = presented && state == CallController.CallState.ENDED && call.isConnected && call.isDeclined
                    val playBusy = presented && state == CallController.CallState.ENDED && call.isConnected && call.isBusy

                    // Cancelled on every emission, so vibration continues only while the ringtone
                    // branch starts it again.
                    vibrator.cancel()

                    if (playRingtone) {
                        log("\u25ba ringtone")
                        // In vibrate mode the phone only vibrates, with no ringtone sound.
                        if (!isVibrateMode()) {
                            startPlaying(ringtoneUri, AudioManager.STREAM_RING, true)
                        }
                        // Pattern: no delay, vibrate 800 ms, pause 1600 ms; repeat index 0 loops
                        // until cancel.
                        vibrator.vibrate(longArrayOf(0, 800, 1600), 0)
                    } else if (playRingback) {
                        log("\u25ba ringback")
                        startPlaying(ringbackUri, AudioManager.STREAM_VOICE_CALL, true)
                    } else if (playRejected) {
                        log("\u25ba rejected")
                        // Plays once, not looping. The finished player stays held with playingUri
                        // set, so later emissions do not replay it.
                        startPlaying(rejectedUri, AudioManager.STREAM_VOICE_CALL, false)
                    } else if (playBusy) {
                        log("\u25ba busy")
                        startPlaying(busyUri, AudioManager.STREAM_VOICE_CALL, true)
                    } else {
                        log("stop")
                        stopPlaying()
                    }
                }
        )
    }

    override fun dispose() {
        subscription.getAndSet(null)?.dispose()
        vibrator.cancel()
        stopPlaying()
    }

    override fun isDisposed(): Boolean {
        return subscription.get() == null
    }

    private fun startPlaying(uri: Uri, streamType: Int, looping: Boolean) {
        // For example, presented toggling while RINGING keeps the ringtone going without a
        // restart.
        if (uri == playingUri) {
            log("already playing...")
        } else {
            stopPlaying()
            val player = MediaPlayer()
            player.setDataSource(context, uri)
            player.setVolume(1.0f, 1.0f)
            player.isLooping = looping
            player.setAudioStreamType(streamType)
            player.prepare()
            player.start()
            playingUri = uri
            this.player = player
        }
    }

    private fun stopPlaying() {
        val player = this.player
        if (player != null) {
            // release runs even when the player is not playing, so a finished one-shot tone is
            // still freed.
            if (player.isPlaying) {
                player.stop()
            }
            player.release()
            playingUri = null
            this.player = null
        }
    }

    /**
     * The ringer mode is read fresh on each emission, so changes between states take effect.
     */
    private fun isVibrateMode(): Boolean {
        return audioManager.ringerMode == AudioManager.RINGER_MODE_VIBRATE
    }

    private fun isSilentMode(): Boolean {
        return audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT
    }

    fun log(message: String) {
        Logger2.debug("CallBeeper", message)
    }

}
