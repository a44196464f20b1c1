package im.dlg.sdk.permissions

import android.Manifest
import im.dlg.sdk.AppResources

internal object PermissionTypes {

    fun callPermission() = PermissionInfo(
            AppResources.string.permissions_access_title_calls,
            AppResources.string.permissions_access_title_granted_calls,
            AppResources.string.permissions_access_title_calls,
            Manifest.permission.READ_PHONE_STATE,
            AppResources.drawable.ic_call
    )

    fun contactsPermission() = PermissionInfo(
            AppResources.string.permissions_access_title_contacts,
            AppResources.string.permissions_access_title_granted_contacts,
            AppResources.string.permissions_access_description_contacts,
            Manifest.permission.READ_CONTACTS,
            AppResources.drawable.ic_addressbook
    )

    fun audioPermission() = PermissionInfo(
            AppResources.string.permissions_access_title_audio,
            AppResources.string.permissions_access_title_granted_audio,
            AppResources.string.permissions_access_description_audio,
            Manifest.permission.RECORD_AUDIO,
            AppResources.drawable.ic_mic_white_24dp
    )

    fun cameraPermission() = PermissionInfo(
            AppResources.string.permissions_access_title_camera,
            AppResources.string.permissions_access_title_granted_camera,
            AppResources.string.permissions_access_description_camera,
            Manifest.permission.CAMERA,
            AppResources.drawable.ic_camera_alt_white_24dp
    )

    fun storagePermission() = PermissionInfo(
            AppResources.string.permissions_access_title_storage,
            AppResources.string.permissions_access_title_granted_storage,
            AppResources.string.permissions_access_description_storage,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            AppResources.drawable.ic_folders
    )

    fun locationPermission() = PermissionInfo(
            AppResources.string.permissions_access_title_location,
            AppResources.string.permissions_access_title_granted_location,
            AppResources.string.permissions_access_description_location,
            Manifest.permission.ACCESS_FINE_LOCATION,
            AppResources.drawable.ic_location_on_white_24dp
    )
}
