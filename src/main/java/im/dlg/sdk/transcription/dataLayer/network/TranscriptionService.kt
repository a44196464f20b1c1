/*
 * Retrofit declarations for two form-encoded POST endpoints: the language goes into the URL path,
 * the audio URL or the text goes into a form field, and each response body is parsed into an
 * entity.
 */
package im.dlg.sdk.transcription.dataLayer.network

import im.dlg.sdk.transcription.dataLayer.network.entity.Transcription
import im.dlg.sdk.transcription.dataLayer.network.entity.Translate

import io.reactivex.Single

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

interface TranscriptionService {
    @FormUrlEncoded
    @POST("recognize/{lang}")
    fun recognize(@Path("lang") lang: String,
                  @Field("audio_url") url: String): Single<Transcription>

    @FormUrlEncoded
    @POST("translate/{lang}")
    fun translate(@Path("lang") lang: String,
                  @Field("text") text: String): Single<Translate>
}
