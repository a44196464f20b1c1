/*
 * Collects the new user's first name and an optional avatar during sign-up. Tapping the avatar
 * offers camera or gallery; the camera path writes to an external temp file through a FileProvider
 * URI and asks for permissions first when needed, with onRequestPermissionsResult resuming the
 * capture. Both sources come back through onActivityResult, which starts a square crop into a temp
 * avatar file; the crop result stores that path in default shared preferences under "avatar" and
 * shows it. capturePath and avatarPath carry state across these asynchronous callbacks, so each
 * must be set before the activity it belongs to returns.
 */
package im.dlg.sdk.auth

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v4.content.PermissionChecker
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import com.soundcloud.android.crop.Crop
import im.dlg.sdk.R
import im.dlg.sdk.controllers.auth.AuthActivity
import im.dlg.sdk.controllers.auth.AuthBaseFragment
import im.dlg.sdk.util.DisplayUtils
import im.dlg.sdk.util.DrawableUtils
import im.dlg.sdk.util.FileUtils
import im.dlg.sdk.util.KeyboardHelper
import im.dlg.sdk.util.PermissionUtils
import im.dlg.sdk.view.avatar.AvatarView
import java.io.File
import kotlin.properties.Delegates

class SignUpNameFragment : AuthBaseFragment() {

  /**
   * Request codes tell the result callbacks apart: gallery pick, camera capture and the camera
   * permission request.
   */
  companion object {
    val PICK_IMAGE_REQUEST = 1
    private val CAPTURE_IMAGE_REQUEST = 2
    val PERMISSION_REQUEST = 3
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val rootView = inflater.inflate(R.layout.fragment_sign_up_name, container, false)

    keyboardHelper = KeyboardHelper(activity)

    avatar = rootView.findViewById(R.id.avatar)

    avatar.init(DisplayUtils.dpToPx(96f), 48f)

    avatar.setOnClickListener {
      val builder = AlertDialog.Builder(requireContext(), R.style.AuthAlertDialog)
      builder.setItems(
        arrayOf<CharSequence>(getString(R.string.pick_photo_camera), getString(R.string.pick_photo_gallery))
      ) { _, i ->
        if (i == 0) {
          // Resolves to null when there is no external storage, and then only a toast is shown.
          capturePath = FileUtils.externalTempPath("capture", "jpg")
          if (capturePath == null) {
            Toast.makeText(activity, R.string.toast_no_sdcard, Toast.LENGTH_LONG).show()
          } else if (PermissionChecker.checkSelfPermission(
              requireContext(),
              Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED &&
            PermissionChecker.checkSelfPermission(
              requireContext(),
              Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED) {
            // Both permissions are already held, so capture starts at once with the path just
            // created.
            startCameraCapture(capturePath!!)
          } else {
            // Result arrives in onRequestPermissionsResult under PERMISSION_REQUEST, which then
            // starts the capture with the capturePath set above.
            requestPermissions(
              arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
              ), PERMISSION_REQUEST
            )
          }
        } else if (i == 1) {
          // The permission request goes to the activity with its own code; the picker below is
          // started without waiting for the answer.
          if (!PermissionUtils.isPermissionGranted(activity)) {
            PermissionUtils.requestPermission(
              activity,
              AuthActivity.permissionRequestCode
            )
          }
          val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
          intent.type = "image/*"
          startActivityForResult(intent, PICK_IMAGE_REQUEST)
        }
      }.show()
    }

    firstNameEditText = rootView.findViewById(R.id.et_first_name_enter)
    val button = rootView.findViewById<ImageButton>(R.id.button_confirm_sms_code)
    // Change button icon color
    val c = ContextCompat.getColor(requireContext(), R.color.button_start_text)
    // Drawable.setTint exists only from API 21, so older devices use the helper.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
      button.drawable.setTint(c)
    } else {
      DrawableUtils.tint(button.drawable, c)
    }

    button.setOnClickListener {
      // The emptiness check runs on the raw text, while signUp receives the trimmed value.
      if (firstNameEditText.text.toString().isNotEmpty()) {
        signUp(firstNameEditText.text.toString().trim())
      } else {
        // Vibrate when the name is empty
        val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        // A 200 ms vibration signals the empty name; with no vibrator service nothing happens.
        vibrator?.vibrate(200)
      }
    }

    return rootView
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    // Capture starts only when every requested permission was granted; a denial of any one leaves
    // the screen unchanged.
    if (requestCode == PERMISSION_REQUEST && grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
      startCameraCapture(capturePath!!)
    }
  }

  fun startCameraCapture(externalFile: String) {
    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
    // The authority must match the FileProvider declared for this package, or getUriForFile throws
    // IllegalArgumentException.
    val fileUri = FileProvider.getUriForFile(requireContext(), requireContext().applicationContext.packageName + ".provider", File(externalFile))

    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
    startActivityForResult(intent, CAPTURE_IMAGE_REQUEST)
  }

  override fun onResume() {
    super.onResume()
    setTitle(R.string.auth_profile_title)
    focus(firstNameEditText)
    keyboardHelper.setImeVisibility(firstNameEditText, true)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // Cancelled or failed results are ignored, but super is still called for every request code.
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == PICK_IMAGE_REQUEST) {
        // A fresh temp path per pick; the crop writes its square output there.
        avatarPath = FileUtils.tempPath("avatar", "jpg")
        val sourceUri = data!!.data
        val destUri = Uri.fromFile(File(avatarPath))
        // The crop library delivers its result to this fragment's onActivityResult with
        // Crop.REQUEST_CROP.
        Crop.of(sourceUri, destUri).asSquare().start(context, this)
      } else if (requestCode == CAPTURE_IMAGE_REQUEST) {
        avatarPath = FileUtils.tempPath("avatar", "jpg")
        // Reads the file the camera wrote to through the URI set in startCameraCapture.
        val sourceUri = Uri.fromFile(File(capturePath))
        val destUri = Uri.fromFile(File(avatarPath!!))
        Crop.of(sourceUri, destUri).asSquare().start(context, this)
      } else if (requestCode == Crop.REQUEST_CROP) {
        val activity = getActivity() as AuthActivityEx
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        // The path is saved before the null check, so a null avatarPath is stored as is.
        preferences.edit().putString("avatar", avatarPath).apply()
        if (avatarPath != null) {
          avatar.setImageURI(Uri.fromFile(File(avatarPath)))
        }
      }
    }
    super.onActivityResult(requestCode, resultCode, data)
  }

  /**
   * Destination of the cropped image, set just before each crop starts.
   */
  private var avatarPath: String? = null

  /**
   * Camera output file; it must survive until the permission and capture callbacks use it.
   */
  private var capturePath: String? = null

  /**
   * Delegates.notNull throws IllegalStateException if read before onCreateView assigns it.
   */
  private var firstNameEditText: EditText by Delegates.notNull()

  private var keyboardHelper: KeyboardHelper by Delegates.notNull()

  private var avatar: AvatarView by Delegates.notNull()

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
