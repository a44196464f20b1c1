/*
 * Opens a map for a coordinate pair and loads a static map picture into an ImageView. showLocation
 * checks at runtime whether the Google Maps class can be loaded. If it can, it starts an
 * app-specific preview action with latitude and longitude extras; if not, it falls back to a geo:
 * URI that any map app can handle. loadStaticMap reads the Maps API key from the manifest
 * meta-data, builds a Static Maps request URL and lets Glide decode the response as a bitmap into
 * the target view.
 */
package im.dlg.sdk.util

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import im.dlg.core.entity.content.LocationContent

object LocationHelper {
    fun showLocation(coordinates: Pair<Double, Double>, context: Context) {
        try {

            val latitude = coordinates.first
            val longitude = coordinates.second
            try {
                // With the maps library available, open the in-app location preview
                Class.forName("com.google.android.gms.maps.GoogleMap")
                // The action string includes the package name, so only an activity declaring that
                // exact action for this app can receive it.
                val intent = Intent("im.dlg." + "location_preview_" + context.packageName)
                intent.putExtra("latitude", latitude)
                intent.putExtra("longitude", longitude)
                context.startActivity(intent)
            } catch (e: ClassNotFoundException) {
                // For (52.5, 13.4) this gives "geo:52.5,13.4?q=52.5,13.4"; the q part asks the map
                // app to put a pin at the same point it centres on.
                val intentUri = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(intentUri)))
            }

        } catch (e: android.content.pm.PackageManager.NameNotFoundException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }
    @Suppress("DEPRECATION")
    fun loadStaticMap(context: Context, locationContent: LocationContent, targetView: ImageView){
        val ai = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // If the manifest has no meta-data bundle or no key entry, the method returns and the view
        // keeps whatever it showed before.
        val apiKey = ai.metaData?.getString("com.google.android.geo.API_KEY") ?: return
        // The size 288x161 with scale=2 asks for a 576x322 pixel image, and %7C is the encoded
        // pipe that separates the marker style from its location.
        Glide.with(context.applicationContext)
            .load(Uri.parse("https://maps.googleapis.com/maps/api/staticmap?center=" +
                    "${locationContent.latitude.toString()},${locationContent.longitude.toString()}" +
                    "&zoom=15" +
                    "&size=" + "288" + "x" + "161" +"&scale=2" +
                    "&maptype=roadmap&markers=color:purple%7C" + "${locationContent.latitude.toString()},${locationContent.longitude.toString()}" + "&key="+apiKey))
            .asBitmap()
            .centerCrop()
            .into(targetView)
    }
}
