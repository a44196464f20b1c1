/*
 * Holds two mutable feature-flag fields, each built from a key string and false.
 */
package im.dlg.sdk.core

import im.dlg.core.config.flags.FeatureFlag

object FeatureFlags {
    @JvmField var SHARING_OPTION = FeatureFlag("app.sharing", false)
    @JvmField var FORWARDING_OPTION = FeatureFlag("app.forwarding", false)
}
