/*
 * Drives the transcription panel by keeping a TranscriptionViewState in LiveData and turning
 * clicks into interactor requests. Every action first goes through withUrl, which asks the
 * UrlService for the URL once and then caches it, so setUrlService must be called before any
 * action. Each request runs on the io scheduler, writes its result into state on the main thread,
 * and then tells the UpdateListener. The last untranslated transcription is kept separately, so
 * expanding or collapsing the panel shows it again in place of a translation.
 */
package im.dlg.sdk.transcription.presentation

import android.annotation.SuppressLint
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.support.v4.util.Consumer
import im.dlg.sdk.transcription.dataLayer.Language
import im.dlg.sdk.transcription.interactor.TranscriptionInteractor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TranscriptionViewModel(private val interactor: TranscriptionInteractor) : ViewModel() {

    private val state = MutableLiveData<TranscriptionViewState>()

    init {
        state.value = TranscriptionViewState()
    }

    fun getState(): LiveData<TranscriptionViewState> {
        return state
    }

    /**
     * Holds the last transcription text as fetched, before any translation; updateCurrentText puts
     * it back into state.
     */
    private var currentText: String? = null

    /**
     * Once set, withUrl reuses this URL and does not ask the service again.
     */
    private var cachedUrl: String? = null

    private var urlService: TranscriptionView.UrlService? = null

    private var updateListener: TranscriptionView.UpdateListener? = null

    fun onLanguageClicked() {
        withUrl {
            cycleLanguageAndSearch(it)
        }
    }

    fun onTranslateClicked() {
        withUrl {
            translateText(it)
        }
    }

    fun refreshTranscription() {
        withUrl { searchTranscription(it, false) }
    }

    fun setUrlService(urlService: TranscriptionView.UrlService) {
        this.urlService = urlService
    }

    fun setUpdateListener(updateListener: TranscriptionView.UpdateListener) {
        this.updateListener = updateListener
    }

    fun setExpanded(isExpanded: Boolean?) {
        if (isExpanded == null) return
        state.value = state.value?.copy(
                isExpandedTranscription = isExpanded
        )
        // Toggling expansion drops any translation and shows the stored transcription again.
        updateCurrentText()
        notifyExpanded(isExpanded)
    }

    private fun withUrl(block: (String) -> Unit) {
        val url = cachedUrl
        if (url != null) {
            block(url)
            return
        }
        // With no cached URL and no service, the action is dropped silently and no progress is
        // shown.
        val service = urlService ?: return
        state.postValue(state.value?.copy(
                isVisibleProgress = true
        ))
        service.fetchUrl(Consumer {
            cachedUrl = it
            block(it)
        })
    }

    /**
     * Cycles RU to EN to ES to CN and back to RU; null or any other value starts the cycle at RU.
     */
    private fun nextLanguage(language: Language?): Language {
        return when (language) {
            Language.RU -> Language.EN
            Language.EN -> Language.ES
            Language.ES -> Language.CN
            Language.CN -> Language.RU
            else -> Language.RU
        }
    }

    // Takes the target part of a "source-target" direction and matches it against each language's prefix
    private fun parseLanguage(locale: String): Language {
        // For example, "ru-en" gives "en", which matches the language whose locale has "en" before
        // its first dash; with no match, RU is used. The input must contain a dash, or index 1 is
        // out of range.
        val target = locale.split("-")[1]
        return Language.values().firstOrNull {
            it.locale.split("-")[0] == target
        } ?: Language.RU
    }

    // --- work with change languages

    private fun cycleLanguageAndSearch(text: String) {
        val currentLanguage = state.value?.currentTranscriptionLocale
        val language = nextLanguage(currentLanguage)
        // The locale in state must change before searching, because searchTranscription reads its
        // source locale from state.
        state.value = state.value?.copy(
                currentTranscriptionLocale = language,
                currentTranslateLocale = language,
                isTextTranslated = false
        )
        searchTranscription(text, true)
    }

    fun updateCurrentText() {
        val text = currentText
        if (text != null) {
            // Makes the next translate tap start again from the language after the transcription
            // locale.
            state.value = state.value?.copy(
                    currentText = text,
                    currentTranslateLocale = state.value?.currentTranscriptionLocale ?: TranscriptionViewState.defaultLanguage,
                    isTextTranslated = false
            )
        }
    }

    private fun notifyExpanded(isExpanded: Boolean) {
        if (isExpanded) {
            updateListener?.onExpanded()
        } else {
            updateListener?.onCollapsed()
        }
    }

    private fun notifyUpdate() {
        updateListener?.onUpdated()
    }

    @SuppressLint("CheckResult")
    private fun searchTranscription(url: String, isFromCycle: Boolean) {
        val sourceLocale = state.value?.currentTranscriptionLocale?.locale ?: TranscriptionViewState.defaultLanguage.locale
        interactor
                .getTranscription(url, sourceLocale)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { state.postValue(state.value?.copy(isVisibleProgress = true)) }
                .doFinally { state.value = state.value?.copy(isVisibleProgress = false) }
                .subscribe({
                    currentText = it.transcriptionText
                    state.value = state.value?.copy(
                            currentText = it.transcriptionText,
                            isInit = true)
                    if (isFromCycle) {
                        notifyUpdate()
                    } else {
                        // A refresh toggles the panel: for example, a collapsed panel expands, and
                        // setExpanded then reports onExpanded.
                        setExpanded(state.value?.let { value ->
                            !value.isExpandedTranscription
                        } ?: true)
                    }
                }, { it.printStackTrace() })
    }

    // --- work with translation text

    @SuppressLint("CheckResult")
    private fun translateText(url: String) {
        val sourceLocale = state.value?.currentTranscriptionLocale?.locale
                ?: TranscriptionViewState.defaultLanguage.locale
        val currentLocale = state.value?.currentTranslateLocale ?: TranscriptionViewState.defaultLanguage
        // Targets the language after the current translate locale. With EN as both source and
        // translate locale, the request asks for ES; the response's direction then becomes the
        // translate locale, so repeated taps step on through CN and RU.
        val translateLocale = nextLanguage(currentLocale).locale
        interactor
                .getTranslation(url, sourceLocale, translateLocale)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { state.postValue(state.value?.copy(isVisibleProgress = true)) }
                .doFinally { state.value = state.value?.copy(isVisibleProgress = false) }
                .subscribe({
                    state.value = state.value?.copy(
                            currentText = it.text[0],
                            currentTranslateLocale = parseLanguage(it.lang),
                            isTextTranslated = true
                    )
                    notifyUpdate()
                }, { it.printStackTrace() })
    }
}
