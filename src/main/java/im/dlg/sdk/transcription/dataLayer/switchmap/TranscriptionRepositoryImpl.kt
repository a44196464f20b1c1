/*
 * Answers transcription and translation requests cache-first. Each method looks up a Room row
 * keyed by the URL with its query string stripped plus a language key. On any lookup error it
 * falls back to the network data source and writes the result back under that key. Transcription
 * failures are turned into a localized not-found text, while translation errors reach the caller.
 */
package im.dlg.sdk.transcription.dataLayer.switchmap

import android.app.Application
import android.util.Log

import im.dlg.sdk.transcription.R
import im.dlg.sdk.transcription.domain.repository.TranscriptionRepository
import im.dlg.sdk.transcription.dataLayer.Language
import im.dlg.sdk.transcription.dataLayer.TranscriptionDataSource
import im.dlg.sdk.transcription.dataLayer.db.dao.TranscriptionDao
import im.dlg.sdk.transcription.dataLayer.db.dao.TranslateDao
import im.dlg.sdk.transcription.dataLayer.network.entity.Transcription
import im.dlg.sdk.transcription.dataLayer.network.entity.Translate

import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Single

class TranscriptionRepositoryImpl(private val networkManager: TranscriptionDataSource,
                                  private val transcriptionDAO: TranscriptionDao,
                                  private val translationDAO: TranslateDao,
                                  private val app: Application) : TranscriptionRepository {
    private val tag = "TranscriptionRepository"
    override fun getTranscription(lang: String, url: String): Single<Transcription> {

        Log.d(tag, "Request --> LANG=$lang URL=$url")

        // Кэш хранится по адресу без параметров запроса.
        val cleanUrl = url.substringBefore("?")
        return transcriptionDAO
                .findByUrlAndOriginLocale(cleanUrl, lang)
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .onErrorResumeNext(networkManager.getTranscription(lang, url))
                .map(Function {
                    // Applies to cache hits and network results alike, so a blank recognition is
                    // cached as the not-found message rather than asked again.
                    if (it.transcriptionText.isBlank())
                        it.transcriptionText = getNotFoundError(app, lang)
                    it
                })
                .doOnSuccess(Consumer<Transcription> { entity ->
                    entity.url = cleanUrl
                    entity.originLocale = lang
                    transcriptionDAO.insert(entity)
                })
                // a failed request shows the "not found" text but is not cached, so it is asked again
                .onErrorResumeNext(Function { Single.just(Transcription(cleanUrl, lang, getNotFoundError(app, lang))) })
    }

    override fun getTranslation(text: String, url: String, outLang: String, toLang: String): Single<Translate> {

        Log.d(tag, "Request --> outLANG=$outLang toLANG=$toLang TEXT=$text URL=$url")

        val cleanUrl = url.substringBefore("?")
        // Unlike transcription, there is no final fallback, so a network or insert error reaches
        // the subscriber.
        return translationDAO
                .findByUrlAndDirection(cleanUrl, "$outLang$toLang")
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .onErrorResumeNext(networkManager.getTranslation(toLang.split("-")[0], text))
                .doOnSuccess(Consumer<Translate> { entity ->
                    entity.url = cleanUrl
                    entity.directionTranslate = "$outLang$toLang"
                    translationDAO.insert(entity)
                })
    }

    // Текст «не найдено» на языке с указанной локалью.
    private fun getNotFoundError(app: Application, lang: String): String {
        // lang must equal one of the Language locales, otherwise first throws
        // NoSuchElementException; "en-US" maps to EN and takes the else branch.
        val idStringRes = when (Language.values().first { it.locale == lang }) {
            Language.RU -> R.string.not_found_error_ru
            Language.ES -> R.string.not_found_error_es
            Language.CN -> R.string.not_found_error_ch
            else -> R.string.not_found_error_en
        }
        return app.getString(idStringRes)
    }
}
