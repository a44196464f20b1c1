/*
 * Declares the Koin definitions of the transcription feature: one shared Gson, a Retrofit-built
 * TranscriptionService, a Room database and its two DAOs, a data source, a repository and an
 * interactor, plus a TranscriptionViewModel. Koin resolves each get() by type from these
 * definitions. Every single is built on first request and then shared, while the view model is
 * built anew for each request.
 */
package im.dlg.sdk.transcription.di

import android.arch.persistence.room.Room
import com.google.gson.Gson
import im.dlg.sdk.transcription.TranscriptionManager
import im.dlg.sdk.transcription.dataLayer.TranscriptionDataSource
import im.dlg.sdk.transcription.dataLayer.TranscriptionDataSourceImpl
import im.dlg.sdk.transcription.dataLayer.db.TranscriptionDatabase
import im.dlg.sdk.transcription.dataLayer.db.dao.TranscriptionDao
import im.dlg.sdk.transcription.dataLayer.db.dao.TranslateDao
import im.dlg.sdk.transcription.dataLayer.network.TranscriptionService
import im.dlg.sdk.transcription.dataLayer.switchmap.TranscriptionRepositoryImpl
import im.dlg.sdk.transcription.domain.repository.TranscriptionRepository
import im.dlg.sdk.transcription.interactor.TranscriptionInteractor
import im.dlg.sdk.transcription.interactor.TranscriptionInteractorImpl
import im.dlg.sdk.transcription.presentation.TranscriptionViewModel
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module.module
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The transcription library's objects: the speech service at TranscriptionManager.baseUrl, the
 * Room cache, repository, interactor, and a view model for each transcription view.
 */
object TranscriptionModule {

    val module = module {
        single { Gson() }
        // Retrofit parses replies with the Gson single above and lets service methods return
        // RxJava 2 types. baseUrl is read only once, when this single is first built, and Retrofit
        // rejects a base url that does not end in a slash.
        single<TranscriptionService> {
            Retrofit.Builder()
                    .baseUrl(TranscriptionManager.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(get<Gson>()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(TranscriptionService::class.java)
        }
        single<TranscriptionDataSource> { TranscriptionDataSourceImpl(get()) }
        // Room keeps the data in a file named transcription.db. Both DAO singles below come from
        // this one database instance.
        single<TranscriptionDatabase> {
            Room.databaseBuilder(androidApplication(), TranscriptionDatabase::class.java, "transcription.db").build()
        }
        single<TranscriptionDao> { get<TranscriptionDatabase>().transcriptionDao() }
        single<TranslateDao> { get<TranscriptionDatabase>().translateDao() }
        // The three get() calls are matched to the constructor's parameter types, so each of those
        // types needs exactly one definition in the container.
        single<TranscriptionRepository> { TranscriptionRepositoryImpl(get(), get(), get(), androidApplication()) }
        single<TranscriptionInteractor> { TranscriptionInteractorImpl(get()) }
        // factory, unlike single, builds a new view model on every get(), so each
        // AudioTranscriptionView holds its own state.
        factory { TranscriptionViewModel(get()) }
    }
}
