/*
 * Domain-side contract the interactor depends on; getTranslation takes the already recognized text
 * along with the URL and both languages.
 */
package im.dlg.sdk.transcription.domain.repository

import im.dlg.sdk.transcription.dataLayer.network.entity.Transcription
import im.dlg.sdk.transcription.dataLayer.network.entity.Translate

import io.reactivex.Single

interface TranscriptionRepository {
    fun getTranscription(lang: String, url: String): Single<Transcription>
    fun getTranslation(text: String, url: String, outLang: String, toLang: String): Single<Translate>
}
