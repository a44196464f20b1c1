/*
 * Holds a fixed list of fingerprints and renders it as their emojis joined in order.
 */
package im.dlg.sdk.core.calls2

class FingerprintList(fingerprints: List<Fingerprint>) {
    companion object {
        val empty = FingerprintList(listOf())
    }

    /**
     * toList copies, so later changes to the caller's list never show here.
     */
    private val fingerprints = fingerprints.toList()

    fun getFingerprints(): List<Fingerprint> = fingerprints

    override fun toString(): String {
        var result = ""
        for (f in fingerprints) {
            result += f.getEmoji()
        }
        return result
    }
}
