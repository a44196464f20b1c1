/*
 * Decides whether a peer's text field matches a search query, also trying a Cyrillic/Latin
 * transliteration of the query. getPeerTitle fetches the field to test for a user or group,
 * normalizeQuery cleans a raw query, and matchesPeer compares the two. Matching lowercases only
 * the title, never the query, so callers should pass a query that is already lowercased, as
 * normalizeQuery produces. Group titles use word-prefix matching; every other peer type uses
 * substring matching.
 */
package im.dlg.sdk.controllers.search

import android.telephony.PhoneNumberUtils
import com.google.i18n.phonenumbers.PhoneNumberUtil
import im.dlg.core.entity.ContactKind
import im.dlg.core.entity.PeerType
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.util.ScriptUtils
import java.util.Locale

object SearchMatcher {

    /**
     * Selects which field of a user or group getPeerTitle reads; a field that a peer type lacks
     * yields null.
     */
    sealed class TypeCredential {
        object PrimaryNameCredential : TypeCredential()
        object SecondaryNameCredential : TypeCredential()
        object DescriptionCredential : TypeCredential()
        object EmailCredential : TypeCredential()
        object PhoneCredential : TypeCredential()
    }

    fun matchesPeer(
        peerType: PeerType,
        title: String?,
        query: String
    ): Boolean {
        // A peer with no value for the chosen field never matches.
        if (title == null) return false
        val variants = buildQuery(query)

        return when (peerType) {
            PeerType.PRIVATE -> matchesWithVariants(title, query, variants, prefixOnly = false)
            PeerType.GROUP -> {
                // Every word of the query has to be a prefix of some word of the title
                val titleParts = title.split(" ")
                // Splitting is on single spaces, so an empty query gives one empty part, which is
                // a prefix of any word and so matches. Example: query "jo sm" matches title "John
                // Smith".
                val queryParts = query.split(" ")
                queryParts.all { queryPart ->
                    titleParts.any { titlePart ->
                        matchesWithVariants(titlePart, queryPart, buildQuery(queryPart), prefixOnly = true)
                    }
                }
            }
            else -> matchesWithVariants(title, query, variants, prefixOnly = false)
        }
    }

    fun getPeerTitle(
        typeCredential: SearchMatcher.TypeCredential,
        peerType: PeerType,
        peerId: Long,
    ): String? {
        return when (peerType) {
            PeerType.PRIVATE -> {
                // The id is converted to Int for the lookup; when no user comes back, every branch
                // returns null.
                val user = Messengers.messenger().getUser(peerId.toInt())

                // Email and phone take the first contact of that kind.
                when (typeCredential) {
                    is TypeCredential.SecondaryNameCredential -> user?.nick?.get()
                    is TypeCredential.PrimaryNameCredential -> user?.name?.get()
                    is TypeCredential.DescriptionCredential -> null
                    is TypeCredential.EmailCredential -> user?.contacts?.get()?.find { it.kind == ContactKind.EMAIL }?.value
                    is TypeCredential.PhoneCredential -> user?.contacts?.get()?.find { it.kind == ContactKind.PHONE }?.value
                }
            }
            PeerType.GROUP -> {
                val group = Messengers.messenger().getGroup(peerId.toInt())

                when (typeCredential) {
                    is TypeCredential.SecondaryNameCredential -> group?.nickname?.get()
                    is TypeCredential.PrimaryNameCredential -> group?.name?.get()
                    is TypeCredential.DescriptionCredential -> group?.about?.get()
                    is TypeCredential.EmailCredential -> null
                    is TypeCredential.PhoneCredential -> null
                }
            }
            else -> null
        }
    }

    /** Returns whether the query has a transliterated variant, and that variant. */
    fun buildQuery(query: String): Pair<Boolean, String> {
        val transliteratedQuery = transliterate(query)
        // A query in neither script comes back unchanged, so the flag is false and the variant is
        // never tried.
        return (query != transliteratedQuery) to transliteratedQuery
    }

    fun normalizeQuery(query: String?): String? {
        if (PhoneNumberUtils.isGlobalPhoneNumber(query)) {
            // An 11-digit number starting with 8 loses that leading 8
            return PhoneNumberUtil.normalizeDigitsOnly(query)?.trim()?.toString()?.run {
                // Example: "8-912-345-67-89" becomes "89123456789", then "9123456789"; a 10-digit
                // number starting with 8 keeps it.
                if (startsWith('8') && length == 11) removePrefix("8") else this
            }
        }

        // Otherwise each character outside the Alnum class becomes a space, runs of spaces
        // collapse, and the result is trimmed and lowercased: "Foo--Bar!" gives "foo bar".
        return query
            ?.replace(Regex("\\P{Alnum}"), " ")
            ?.replace(Regex("\\s+"), " ")
            ?.trim()
            ?.lowercase(Locale.getDefault())
    }

    private fun matchesWithVariants(
        text: String,
        query: String,
        variants: Pair<Boolean, String>,
        prefixOnly: Boolean
    ): Boolean {
        val block = QueryMatchBlock(text, variants, query)

        // Group word parts use prefix tests; whole titles use substring tests.
        return if (prefixOnly) {
            block.matches(StartsWithPredicate::startsWith)
        } else {
            block.matches(ContainsPredicate::contains)
        }
    }

    private fun transliterate(query: String): String {
        return when {
            ScriptUtils.isCyrillic(query) -> ScriptUtils.Transliterator.cyrillicToLatin(query)
            ScriptUtils.isLatin(query) -> ScriptUtils.Transliterator.latinToCyrillic(query)
            else -> query
        }
    }

    private class QueryMatchBlock(
        private val text: String,
        private val variants: Pair<Boolean, String>,
        private val query: String
    ) {
        fun matches(predicate: (String, String) -> Boolean): Boolean {
            val textLower = text.lowercase(Locale.getDefault())
            // The transliterated variant is tried only when it differs from the query, and only
            // after the original query fails.
            return predicate(textLower, query) || (variants.first && predicate(textLower, variants.second))
        }
    }

    private object StartsWithPredicate {
        fun startsWith(text: String, part: String): Boolean {
            return text.startsWith(part)
        }
    }

    private object ContainsPredicate {
        fun contains(text: String, part: String): Boolean {
            return text.contains(part)
        }
    }
}
