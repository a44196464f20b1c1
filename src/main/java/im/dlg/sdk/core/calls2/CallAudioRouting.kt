/*
 * Steers call audio through an AudioRouter from three independent Rx subscriptions, all held in
 * one CompositeDisposable so that disposing this object ends every one of them. The first
 * subscription can switch to bluetooth once at start. The second can switch to the loudspeaker
 * once, the first time participants appear. The third follows every pairing of call state and
 * presented flag to set the audio mode, and resets output after an ended call that was not
 * presented.
 */
package im.dlg.sdk.core.calls2

import android.media.AudioManager
import im.dlg.sdk.core.audio.AudioOutput
import im.dlg.sdk.core.audio.AudioRouter
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign

class CallAudioRouting(
    audioRouter: AudioRouter,
    call: CallController,
    presented: Observable<Boolean>
) : Disposable {

    private val disposables = CompositeDisposable()

    init {

        // firstElement takes only the first connection value, so a bluetooth device that connects
        // or disconnects later is not handled here.
        disposables += audioRouter
            .bluetoothConnected
            .firstElement()
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .flatMapCompletable { connected ->
                if (connected) {
                    audioRouter.setAudioOutput(
                        AudioOutput.BLUETOOTH
                    )
                } else {
                    Completable.complete()
                }
            }
            .subscribe()

        // once own video appears, switch to the loudspeaker unless bluetooth is in use
        disposables += call
            .observeParticipants()
            .filter { tracks ->
                tracks.isNotEmpty()
            }
            .firstElement()
            .map {
                // The participant set itself is dropped; only the first non-empty emission
                // matters.
                AudioOutput.LOUDSPEAKER
            }
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .flatMapCompletable { defaultOutput ->
                audioRouter
                    .audioOutput
                    .firstElement()
                    .filter { output ->
                        output != AudioOutput.BLUETOOTH
                    }
                    .flatMapCompletable {
                        // Reached only when the current output is not bluetooth, so a bluetooth
                        // route chosen earlier is never overridden by the loudspeaker.
                        audioRouter.setAudioOutput(
                            defaultOutput
                        )
                    }
            }
            .subscribe()

        // combineLatest waits until both sources have emitted, then emits again on each change of
        // either one.
        disposables += Observables.combineLatest(call.observeState(), presented)
            .flatMapSingle {
                // The output reset is chained before the pair is passed on, so the mode change
                // below runs only after setAudioOutput completes.
                if (it.first == CallController.CallState.ENDED && !it.second) {
                    audioRouter
                        .setAudioOutput(AudioOutput.DEFAULT)
                        .toSingleDefault(it)
                } else {
                    Single.just(it)
                }
            }
            .observeOn(
                AndroidSchedulers.mainThread()
            )
            .subscribe { (state, wasPresented) ->
                if (state == CallController.CallState.ENDED && !wasPresented) {
                    audioRouter.setAudioMode(AudioManager.MODE_NORMAL)
                } else if (call.isVideo && state == CallController.CallState.RINGING) {
                    audioRouter.setAudioMode(AudioManager.MODE_RINGTONE)
                } else if (state != CallController.CallState.CONNECTING_TO_SERVER) {
                    // Any state other than CONNECTING_TO_SERVER lands here. For example, ENDED
                    // while presented, or RINGING on a non-video call, both set
                    // MODE_IN_COMMUNICATION.
                    audioRouter.setAudioMode(AudioManager.MODE_IN_COMMUNICATION)
                }
            }
    }

    override fun isDisposed(): Boolean {
        return disposables.isDisposed
    }

    override fun dispose() {
        // Only stops the subscriptions; neither audio mode nor output is reset here.
        disposables.dispose()
    }

}
