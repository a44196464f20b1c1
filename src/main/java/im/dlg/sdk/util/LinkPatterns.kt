package im.dlg.sdk.util

import android.util.Patterns

/**
 * The pattern of web links in message texts.
 */
object LinkPatterns {

    fun getUrlPattern(): Regex = Patterns.WEB_URL.toRegex()
}
