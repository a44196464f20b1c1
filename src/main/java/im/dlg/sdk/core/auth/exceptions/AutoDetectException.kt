/*
 * Lets auto-detection failures travel as MiniDnsException, like DNS errors.
 */
package im.dlg.sdk.core.auth.exceptions

import org.minidns.MiniDnsException

class AutoDetectException(override val message: String) : MiniDnsException(message)
