package im.dlg.sdk.transcription.interactor

import im.dlg.sdk.transcription.dataLayer.network.entity.Transcription
import im.dlg.sdk.transcription.dataLayer.network.entity.Translate

import io.reactivex.w

interface TranscriptionInteractor {
    /**
     * Аудио расшифровка.
     * @param url путь до аудиофайла.
     * @param lang локаль, языка с которого выполняем расшифровку.
     * @return @see [w]
     */
    fun getTranscription(url: String, lang: String): w<Transcription>

    /**
     * Полученная расшифровка переводится на указанный язык.
     * @param url путь до аудиофайла.
     * @param outLang язык, с которого переводим.
     * @param toLang язык, на который переводим.
     * @return @see [w]
     */
    fun getTranslation(url: String, outLang: String, toLang: String): w<Translate>
}
