/*
 * Maps six device permissions to ready-made PermissionItem values. Each value pairs three string
 * resources, the manifest permission to request and a drawable resource. The object holds no
 * state, and each function builds a new item on every call, so callers can keep or change the
 * result without affecting other callers.
 */
package im.dlg.sdk.permissions

import android.Manifest
import im.dlg.sdk.R

internal object PermissionTypes {

    /**
     * Every function passes its arguments in the same order: three string ids, then the
     * permission, then the icon. Here the call capability is checked through READ_PHONE_STATE.
     */
    fun callPermission() = PermissionItem(
            R.string.permissions_access_title_calls,
            R.string.permissions_access_title_granted_calls,
            R.string.permissions_access_title_calls,
            Manifest.permission.READ_PHONE_STATE,
            R.drawable.ic_call
    )

    fun contactsPermission() = PermissionItem(
            R.string.permissions_access_title_contacts,
            R.string.permissions_access_title_granted_contacts,
            R.string.permissions_access_description_contacts,
            Manifest.permission.READ_CONTACTS,
            R.drawable.ic_addressbook
    )

    fun audioPermission() = PermissionItem(
            R.string.permissions_access_title_audio,
            R.string.permissions_access_title_granted_audio,
            R.string.permissions_access_description_audio,
            Manifest.permission.RECORD_AUDIO,
            R.drawable.ic_mic_white_24dp
    )

    fun cameraPermission() = PermissionItem(
            R.string.permissions_access_title_camera,
            R.string.permissions_access_title_granted_camera,
            R.string.permissions_access_description_camera,
            Manifest.permission.CAMERA,
            R.drawable.ic_camera_alt_white_24dp
    )

    fun storagePermission() = PermissionItem(
            R.string.permissions_access_title_storage,
            R.string.permissions_access_title_granted_storage,
            R.string.permissions_access_description_storage,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            R.drawable.ic_folders
    )

    /**
     * Fine location is requested, not coarse location.
     */
    fun locationPermission() = PermissionItem(
            R.string.permissions_access_title_location,
            R.string.permissions_access_title_granted_location,
            R.string.permissions_access_description_location,
            Manifest.permission.ACCESS_FINE_LOCATION,
            R.drawable.ic_location_on_white_24dp
    )
}
