package im.dlg.sdk.transcription.interactor

import im.dlg.sdk.transcription.domain.repository.TranscriptionRepository
import im.dlg.sdk.transcription.dataLayer.network.entity.Transcription
import im.dlg.sdk.transcription.dataLayer.network.entity.Translate

import io.reactivex.c.h
import io.reactivex.w

class TranscriptionInteractorImpl(private val repository: TranscriptionRepository)
    : TranscriptionInteractor {

    override fun getTranscription(url: String, lang: String): w<Transcription> =
            repository.getTranscription(lang, url)

    override fun getTranslation(url: String, outLang: String, toLang: String): w<Translate> =
            repository.getTranscription(outLang, url).a(h { repository.getTranslation(it.transcriptionText, url, outLang, toLang) })
}
