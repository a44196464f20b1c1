/*
 * Network-backed data source that passes each request unchanged to the Retrofit service, so its
 * results come straight from the HTTP calls.
 */
package im.dlg.sdk.transcription.dataLayer

import im.dlg.sdk.transcription.dataLayer.network.TranscriptionService
import im.dlg.sdk.transcription.dataLayer.network.entity.Transcription
import im.dlg.sdk.transcription.dataLayer.network.entity.Translate

import io.reactivex.Single

class TranscriptionDataSourceImpl(private val service: TranscriptionService) : TranscriptionDataSource {

    /**
     * outLang becomes the {lang} path segment of the recognize endpoint.
     */
    override fun getTranscription(outLang: String, url: String): Single<Transcription> = service.recognize(outLang, url)
    override fun getTranslation(toLang: String, text: String): Single<Translate> = service.translate(toLang, text)
}
