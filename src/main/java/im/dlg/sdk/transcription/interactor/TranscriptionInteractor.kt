package im.dlg.sdk.transcription.interactor

import im.dlg.sdk.transcription.dataLayer.network.entity.Transcription
import im.dlg.sdk.transcription.dataLayer.network.entity.Translate

import io.reactivex.Single

interface TranscriptionInteractor {
    /**
     * Аудио расшифровка.
     * @param url путь до аудиофайла.
     * @param lang локаль, языка с которого выполняем расшифровку.
     * @return @see [io.reactivex.Single]
     */
    fun getTranscription(url: String, lang: String): Single<Transcription>

    /**
     * Полученная расшифровка переводится на указанный язык.
     * @param url путь до аудиофайла.
     * @param outLang язык, с которого переводим.
     * @param toLang язык, на который переводим.
     * @return @see [io.reactivex.Single]
     */
    fun getTranslation(url: String, outLang: String, toLang: String): Single<Translate>
}
