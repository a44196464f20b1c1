package im.dlg.sdk.util

import android.os.Build

object DeviceInfo {

    /** "Manufacturer Model", e.g. "Google Pixel 3"; the model alone when it already names the maker. */
    @JvmStatic
    fun getDeviceTitle(): String {
        val manufacturer = Build.MANUFACTURER ?: ""
        val model = Build.MODEL ?: ""
        return if (model.startsWith(manufacturer, ignoreCase = true)) {
            model
        } else {
            "$manufacturer $model".trim()
        }
    }
}
