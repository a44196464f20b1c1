/*
 * Pulls the SHA-256 value out of an SDP "a=fingerprint:" line and turns it into a two-emoji
 * summary for comparing by eye. Null or unmatched input gives an empty value and an empty emoji
 * string. Ordering is a plain string comparison of the extracted values.
 */
package im.dlg.sdk.core.calls2

import java.util.regex.Pattern

class Fingerprint(fingerprint: String? = null) : Comparable<Fingerprint> {
    private val fingerprint: String
    private val emoji: String

    init {
        val extracted = extractFingerprint(fingerprint)
        // The empty string marks "no fingerprint"; isEmpty and the shared empty instance depend on
        // it.
        this.fingerprint = extracted ?: ""
        emoji = if (extracted != null) computeEmoji(extracted) else ""
    }

    companion object {
        val empty = Fingerprint()
        /**
         * Group 2 takes the rest of the line after the hash name, inner spaces included, because
         * .+ is greedy; the last group accepts either a whitespace character or the end of the
         * input.
         */
        val fingerprintPattern: Pattern = Pattern.compile("a=fingerprint:(sha|SHA)-256 (.+)(\\s|$)")
        private val EMOJIS = arrayOf("\uD83C\uDF4F", "\uD83C\uDF4E", "\uD83C\uDF50", "\uD83C\uDF4A", "\uD83C\uDF4B",
                "\uD83C\uDF4C", "\uD83C\uDF49", "\uD83C\uDF47", "\uD83C\uDF53", "\uD83C\uDF48", "\uD83C\uDF52",
                "\uD83C\uDF51", "\uD83C\uDF4D", "\uD83C\uDF45", "\uD83C\uDF46", "\uD83C\uDF3D", "\uD83C\uDF36",
                "\uD83C\uDF60", "\uD83C\uDF30", "\uD83E\uDD5C", "\uD83C\uDF6F", "\uD83E\uDD50", "\uD83E\uDD56",
                "\uD83E\uDDC0", "\uD83C\uDF73", "\uD83E\uDD53", "\uD83E\uDD5E", "\uD83C\uDF64", "\uD83C\uDF57",
                "\uD83C\uDF56", "\uD83C\uDF55", "\uD83C\uDF2D", "\uD83C\uDF54", "\uD83C\uDF5F", "\uD83E\uDD59",
                "\uD83C\uDF2E", "\uD83C\uDF2F", "\uD83E\uDD58", "\uD83C\uDF5D", "\uD83C\uDF5C", "\uD83C\uDF72",
                "\uD83C\uDF63", "\uD83C\uDF71", "\uD83C\uDF5B", "\uD83C\uDF61", "\uD83C\uDF67", "\uD83C\uDF68",
                "\uD83C\uDF66", "\uD83C\uDF70", "\uD83C\uDF82", "\uD83C\uDF6E", "\uD83C\uDF6D", "\uD83C\uDF6C",
                "\uD83C\uDF6B", "\uD83C\uDF69", "\uD83C\uDF6A", "\u2615\uFE0F", "\uD83C\uDF7A", "\uD83C\uDF77",
                "\uD83C\uDF78", "\uD83C\uDF79", "\uD83C\uDF74")


        private fun extractFingerprint(fingerprint: String?): String? {
            if(fingerprint == null) return null
            val m = fingerprintPattern.matcher(fingerprint)
            // find() stops at the first match, so text holding several fingerprint lines yields
            // only the first.
            if (m.find()) {
                return m.group(2)
            }
            return null
        }

        // Folds the characters into a 16-bit value and picks one emoji per byte.
        private fun computeEmoji(fingerprint: String): String {
            var c = 0
            for (i in fingerprint.indices) {
                // The shift parses as (i % 2) * 8, so even indices fold into the low byte and odd
                // ones into the high byte.
                c = c xor (fingerprint[i].toInt() shl i % 2 * 8)
            }
            // With 62 emojis, "AB" gives 0x4241, so it picks index 66 % 62 = 4, then 65 % 62 = 3.
            return EMOJIS[(c.ushr(8) and 0xFF) % EMOJIS.size] + EMOJIS[(c and 0xFF) % EMOJIS.size]
        }
    }

    fun getEmoji() = emoji

    fun isEmpty() = fingerprint.isEmpty()

    /**
     * Two fingerprints that both failed to parse compare as equal.
     */
    override fun compareTo(other: Fingerprint) = compareValue(other)

    fun compareValue(other: Fingerprint) = fingerprint.compareTo(other.fingerprint)
}
