/*
 * Thin use-case layer over the repository that swaps the argument order for transcription and
 * chains the two repository calls for translation.
 */
package im.dlg.sdk.transcription.interactor

import im.dlg.sdk.transcription.domain.repository.TranscriptionRepository
import im.dlg.sdk.transcription.dataLayer.network.entity.Transcription
import im.dlg.sdk.transcription.dataLayer.network.entity.Translate

import io.reactivex.functions.Function
import io.reactivex.Single

class TranscriptionInteractorImpl(private val repository: TranscriptionRepository)
    : TranscriptionInteractor {

    override fun getTranscription(url: String, lang: String): Single<Transcription> =
            repository.getTranscription(lang, url)

    /**
     * Gets the outLang transcription first, which may be the not-found text, then translates that
     * text; both steps go through the repository caches.
     */
    override fun getTranslation(url: String, outLang: String, toLang: String): Single<Translate> =
            repository.getTranscription(outLang, url).flatMap(Function { repository.getTranslation(it.transcriptionText, url, outLang, toLang) })
}
