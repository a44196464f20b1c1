/*
 * Reads a coordinate pair from the intent and shows it as one centred, selectable line formatted
 * by the location_preview_coordinates string. A geo address, when present, takes the place of the
 * extras, and a missing extra defaults to 0.0.
 */
package im.dlg.sdk.controllers.preview

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import im.dlg.sdk.R
import im.dlg.sdk.util.DisplayUtils

/**
 * The location of a message (LocationHelper.showLocation): its coordinates, from the extras
 * latitude and longitude or from a geo:LAT,LON address.
 */
class LocationPreviewActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.location_preview_title)
        var latitude = intent.getDoubleExtra("latitude", 0.0)
        var longitude = intent.getDoubleExtra("longitude", 0.0)
        val data = intent.data
        if (data != null && data.scheme == "geo") {
            // Drops any query after '?' and splits on commas, so geo:55.75,37.62?z=10 gives
            // latitude 55.75 and longitude 37.62; any further parts after the second are ignored.
            val point = data.schemeSpecificPart.substringBefore('?').split(',')
            latitude = point[0].toDouble()
            longitude = point[1].toDouble()
        }
        val padding = DisplayUtils.dpToPx(16f)
        setContentView(TextView(this).apply {
            id = R.id.location_coordinates
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            textSize = 18f
            setTextIsSelectable(true)
            text = getString(R.string.location_preview_coordinates, latitude, longitude)
        })
    }
}
