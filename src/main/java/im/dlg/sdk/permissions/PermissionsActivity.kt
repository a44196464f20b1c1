/*
 * Shows a list of permissions the user can grant one at a time, then moves on to the main screen.
 * A row click stores the row in currentRow and requests its permission. The answer arrives in
 * onRequestPermissionsResult, which restyles that row and raises grantedCount. grantedCount sets
 * the menu title, which reads Skip while nothing is granted. The open row's position survives
 * recreation through the saved state.
 */
package im.dlg.sdk.permissions

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import im.dlg.sdk.R
import im.dlg.sdk.DialogSDK
import im.dlg.sdk.controllers.activity.BaseActivity
import im.dlg.sdk.controllers.activity.DialogMainActivity
import im.dlg.sdk.util.BottomSpacingItemDecoration
import im.dlg.sdk.util.PermissionUtils

class PermissionsActivity : BaseActivity(), PermissionsListAdapter.ItemClickListener {

  private lateinit var recyclerView: RecyclerView
  private lateinit var listAdapter: PermissionsListAdapter
  private lateinit var currentRow: CurrentRow
  /**
   * Every row uses this same code, so a result cannot name its row; currentRow does that.
   */
  private val requestCode: Int = 1
  /**
   * Counts granted results, not distinct rows, so granting the same row twice counts twice.
   */
  private var grantedCount = 0

  override fun getLayoutResId(): Int {
    return R.layout.activity_permissions
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    delegate.isHandleNativeActionModesEnabled = false
    toolbar?.setBackground(null)
    title = getString(R.string.permissions_screen_title)

    val description: TextView = findViewById(R.id.permission_description)
    description.text = resources.getString(R.string.permissions_screen_description, DialogSDK.get().appName)

    recyclerView = findViewById(R.id.list_permissions)
    recyclerView.invalidateItemDecorations()

    listAdapter = PermissionsListAdapter(this, getPermissionItems(), this)
    recyclerView.setAdapter(listAdapter)
    val llm = LinearLayoutManager(this)
    llm.setOrientation(LinearLayoutManager.VERTICAL)
    recyclerView.setLayoutManager(llm)

    // Adding space to the list items
    recyclerView.addItemDecoration(BottomSpacingItemDecoration(recyclerView.resources.getDimensionPixelSize(R.dimen.recyclerview_space)))

    // A request still open when the activity was recreated (e.g. on rotation) answers to its row here.
    savedInstanceState?.getInt(CURRENT_ROW_KEY, -1)?.takeIf { it >= 0 }?.let {
      // The restored view is null, so the view is looked up by position when the result comes in.
      currentRow = CurrentRow(null, it, getPermissionItems()[it])
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    if (::currentRow.isInitialized) {
      // Only the position is saved; onCreate finds the item again by index, so getPermissionItems
      // must keep the same order.
      outState.putInt(CURRENT_ROW_KEY, currentRow.position)
    }
  }

  fun getPermissionItems(): ArrayList<PermissionItem> {
    // Builds a new list on each call; the adapter and the state restore both rely on this order.
    return arrayListOf(
      PermissionTypes.callPermission(),
      PermissionTypes.contactsPermission(),
      PermissionTypes.cameraPermission(),
      PermissionTypes.audioPermission(),
      PermissionTypes.storagePermission(),
      PermissionTypes.locationPermission()
    )
  }

  override fun onItemClick(item: PermissionItem, position: Int) {
    // The view can be null; markGranted then counts the grant but leaves the row unstyled.
    val view: View? = recyclerView.layoutManager?.findViewByPosition(position)
    currentRow = CurrentRow(view, position, item)
    requestPermission(currentRow)

    // Re-runs onPrepareOptionsMenu so the menu title reflects grantedCount.
    invalidateOptionsMenu()
  }

  fun requestPermission(currentRow: CurrentRow) {
    // A manifest name not listed here requests nothing, so no result comes back for that row.
    when (currentRow.item.manifestName) {
      Manifest.permission.RECORD_AUDIO -> PermissionUtils.requestAudio(this, requestCode)
      Manifest.permission.READ_CONTACTS -> PermissionUtils.requestContacts(this, requestCode)
      Manifest.permission.READ_PHONE_STATE -> PermissionUtils.requestPhoneState(this, requestCode)
      Manifest.permission.WRITE_EXTERNAL_STORAGE -> PermissionUtils.requestStorage(this, requestCode)
      Manifest.permission.CAMERA -> PermissionUtils.requestCamera(this, requestCode)
      Manifest.permission.ACCESS_FINE_LOCATION -> PermissionUtils.requestLocation(this, requestCode)
    }
  }

  override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    // currentRow is set by onItemClick, or restored in onCreate after a recreation (then its row is looked up).
    if (PermissionUtils.areGranted(grantResults) && requestCode == this.requestCode) {
      markGranted(currentRow.view ?: recyclerView.layoutManager?.findViewByPosition(currentRow.position))
    }
  }

  fun markGranted(view: View?) {
    // Raised before the menu is invalidated, so onPrepareOptionsMenu already sees the new count.
    grantedCount++
    invalidateOptionsMenu()
    view?.setBackgroundColor(Color.TRANSPARENT)

    // Works only while the row is attached to the RecyclerView; when the row is off screen, the
    // view is null and only the count changes.
    val holder = view?.let { recyclerView.getChildViewHolder(it) as PermissionsListAdapter.PermissionItemHolder }
    holder?.iconView?.setImageDrawable(resources.getDrawable(R.drawable.ic_check_circle))
    holder?.nameView?.setTextColor(resources.getColor(R.color.text_alpha_white))
    // Uses currentRow.item, so currentRow must still be the row whose request just finished.
    holder?.nameView?.text = resources.getString(currentRow.item.titleGranted)
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.permissions, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    val id = item.itemId

    if (id == R.id.next) {
      val intent = Intent(this, DialogMainActivity::class.java)
      startActivity(intent)
      // Finishing takes this screen off the back stack, so Back does not return to it.
      finish()
      return true
    }

    return super.onOptionsItemSelected(item)
  }

  override fun onPrepareOptionsMenu(menu: Menu): Boolean {
    // Relies on the menu resource holding at least one item, the next action.
    val item = menu.getItem(0)
    item.isVisible = true

    // Otherwise the title inflated from the menu resource stays, because invalidation re-creates
    // the menu.
    if (grantedCount == 0) {
      item.title = resources.getString(R.string.dialog_skip)
    }

    return super.onPrepareOptionsMenu(menu)
  }

  data class CurrentRow(val view: View?, val position: Int, val item: PermissionItem)

  companion object {
    private const val CURRENT_ROW_KEY = "permissions.current_row"
  }
}
