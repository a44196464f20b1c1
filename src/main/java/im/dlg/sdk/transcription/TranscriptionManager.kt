/*
 * Stores the transcription service base URL and starts Koin with the transcription module, then
 * builds audio transcription views on request. Call init first: baseUrl is lateinit, so reading it
 * before assignment throws.
 */
package im.dlg.sdk.transcription

import android.app.Application
import android.content.Context
import android.util.Log
import im.dlg.sdk.transcription.di.TranscriptionModule
import im.dlg.sdk.transcription.presentation.TranscriptionView as ITranscriptionView
import im.dlg.sdk.transcription.presentation.AudioTranscriptionView
import org.koin.android.ext.android.startKoin

/**
 * Библиотека для расшифровки голосовых сообщений
 */
object TranscriptionManager {


    internal lateinit var baseUrl: String

    fun init(baseUrlService: String, app: Application){
        baseUrl = baseUrlService
        app.startKoin(app, listOf(TranscriptionModule.module))
    }

    @JvmStatic
    fun createAudioTranscriptionView(
        context: Context,
        tintColor: Int,
        audioUrlService: ITranscriptionView.UrlService
    ): ITranscriptionView? {
        return try {
            AudioTranscriptionView(
                context,
                tintColor,
                audioUrlService
            )
        }catch (ex: Exception){
            // Any exception from the view constructor is logged and turned into a null result, so
            // callers must handle null.
            Log.e(TranscriptionManager::class.java.simpleName, "Error init AudioTranscriptionView", ex)
            null
        }
    }

}
