/*
 * Contract for fetching a transcription of the audio at a URL and a translation of a text, each
 * delivered once as a Single.
 */
package im.dlg.sdk.transcription.dataLayer

import im.dlg.sdk.transcription.dataLayer.network.entity.Transcription
import im.dlg.sdk.transcription.dataLayer.network.entity.Translate

import io.reactivex.Single

interface TranscriptionDataSource {
    fun getTranscription(outLang: String, url: String): Single<Transcription>
    fun getTranslation(toLang: String, text: String): Single<Translate>
}
