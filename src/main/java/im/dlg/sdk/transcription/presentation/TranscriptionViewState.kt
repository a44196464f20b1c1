package im.dlg.sdk.transcription.presentation

import im.dlg.sdk.transcription.dataLayer.Language

/**
 * What AudioTranscriptionView shows: the text, the recognition and translation languages, progress and
 * whether the text is expanded, translated and was loaded at least once.
 */
data class TranscriptionViewState(
        val currentText: String? = null,
        val currentTranscriptionLocale: Language = defaultLanguage,
        val currentTranslateLocale: Language = defaultLanguage,
        val isVisibleProgress: Boolean = false,
        val isExpandedTranscription: Boolean = false,
        val isTextTranslated: Boolean = false,
        val isInit: Boolean = false
) {
    companion object {
        val defaultLanguage = Language.RU
    }
}
