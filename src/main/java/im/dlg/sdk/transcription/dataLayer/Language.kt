/*
 * Supported languages, each pairing a locale tag with a short code.
 */
package im.dlg.sdk.transcription.dataLayer

enum class Language(val locale: String, val code: String) {
    RU("ru-RU", "RU"),
    EN("en-US", "EN"),
    ES("es-ES", "ES"),
    CN("zh-TW", "ZH")
}
