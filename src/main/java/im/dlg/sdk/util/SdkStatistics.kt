/*
 * Collects app and device details in one process-wide SdkStatistics object and sends them to the
 * messenger as a "statistics" message in JSON. Both builders only write fields into that shared
 * object, and build returns the same object rather than a new one, so values from earlier reports
 * persist until overwritten. Report.Builder forwards to the companion Builder, and sendStatistics
 * copies every field into a map at send time.
 */
package im.dlg.sdk.util

import android.os.Build

class SdkStatistics {

    private var appName: String? = null
    private var sdkVersion: String? = null
    private var device: String? = null
    /**
     * Computed once on first use; on a device running release 9 with API level 28 it reads
     * "Android 9 (28)".
     */
    private val platformInfo: String by lazy {
        "Android ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})"
    }
    private var pushToken: String? = null
    private var callConfiguration: String? = null
    /**
     * Starts empty, so a report with no permissions set sends an empty array, not null.
     */
    private var permissions: Array<String> = arrayOf()
    private var deviceId: Long? = null
    /**
     * Read once from the Java system property; if the property is absent, the os_version entry is
     * null.
     */
    private val OS: String? by lazy {
        System.getProperty("os.version")
    }

    internal fun sendStatistics() {
        val params = buildParams()
        Messengers.messenger().send("statistics", toJson(params))
    }

    companion object {
        /**
         * Created when the companion is initialized; every builder and report works on this one
         * object.
         */
        private val instance = SdkStatistics()
        private val builder: Builder = Builder()

        fun getBuilder(): Builder = builder

        // Every setter writes straight into the shared instance
        class Builder {

            fun setAppName(appName: String?): Builder {
                instance.appName = appName
                return this
            }

            fun setDevice(device: String?): Builder {
                instance.device = device
                return  this
            }

            fun setSdkVersion(sdkVersion: String?): Builder {
                instance.sdkVersion = sdkVersion
                return  this
            }

            fun setPushToken(pushToken: String?): Builder {
                instance.pushToken = pushToken
                return this
            }

            fun setCallConfiguration(callConfiguration: String?): Builder {
                instance.callConfiguration = callConfiguration
                return this
            }

            fun setPermissions(arr: List<String>): Builder {
                instance.permissions = arr.toTypedArray()
                return this
            }

            /**
             * Hands back the shared instance itself, so later setter calls still change it.
             */
            fun build(): SdkStatistics = instance
        }
    }


    /**
     * One report as DialogSDK sends it: Report.builder().appName(..)...deviceId(..).build().send().
     * The values go into the shared instance through its Builder, so they stay for later reports.
     */
    class Report private constructor(private val statistics: SdkStatistics) {

        fun send() = statistics.sendStatistics()

        class Builder internal constructor() {
            private val builder = getBuilder()

            fun appName(appName: String?) = apply { builder.setAppName(appName) }

            fun deviceTitle(device: String?) = apply { builder.setDevice(device) }

            fun configuration(configuration: String?) = apply { builder.setCallConfiguration(configuration) }

            fun version(version: String?) = apply { builder.setSdkVersion(version) }

            fun permissions(permissions: List<String>) = apply { builder.setPermissions(permissions) }

            // Writes deviceId directly because the companion Builder has no setter for it.
            fun deviceId(deviceId: Long) = apply { instance.deviceId = deviceId }

            fun build() = Report(builder.build())
        }

        companion object {
            @JvmStatic
            fun builder() = Builder()
        }
    }

    /**
     * Unset fields stay in the map as null values rather than being left out.
     */
    private fun buildParams(): Map<String, Any?> {
        return mapOf(
            "app_name"  to appName,
            "sdk_version" to sdkVersion,
            "device" to device,
            "platform_info"  to platformInfo,
            "push_token" to pushToken,
            "call_configuration" to callConfiguration,
            "permissions" to permissions,
            "device_id" to deviceId,
            "os_version" to OS
        )
    }

}
