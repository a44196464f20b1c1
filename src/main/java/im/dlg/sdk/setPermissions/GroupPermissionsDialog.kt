/*
 * Shows a dialog for viewing and editing one user's permissions in a group or channel, with an
 * optional ownership-transfer switch. onCreateDialog first inflates the views, then reads the ids
 * from the arguments, builds the view model, subscribes to its LiveData and fills in user data and
 * listeners. Observers and listeners both rely on the switch map that bindViews builds, so
 * bindViews must run first. Toggling a switch reports the change to the view model. The positive
 * button calls restorePermissions when the ownership switch is on and savePermissions otherwise.
 */
package im.dlg.sdk.setPermissions

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.os.Bundle
import android.support.constraint.Group
import android.support.v4.app.DialogFragment
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import im.dlg.core.entity.GroupPermission
import im.dlg.core.entity.GroupType
import im.dlg.core.viewmodel.ContactRecord
import im.dlg.core.viewmodel.GroupVM
import im.dlg.sdk.R
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.util.setVisibleIf
import im.dlg.sdk.view.avatar.AvatarView

class GroupPermissionsDialog : DialogFragment() {
    companion object Factory {
        const val USER_ID_EXTRA_KEY = "USER_ID_EXTRA_KEY"
        const val COLOR_PLACEHOLDER_AVATAR_EXTRA_KEY = "COLOR_PLACEHOLDER_AVATAR_EXTRA_KEY"
        const val CHAT_ID_EXTRA_KEY = "chat_id_extra_key"

        /**
         * Packs the three values into the arguments bundle; onCreateDialog reads them back,
         * falling back to 0 for any missing key.
         */
        fun newInstance(userId: Long, colorPlaceholder: Int, chatId: Long): GroupPermissionsDialog {
            val fragment = GroupPermissionsDialog()
            val bundle = Bundle()
            bundle.putLong(USER_ID_EXTRA_KEY, userId)
            bundle.putInt(COLOR_PLACEHOLDER_AVATAR_EXTRA_KEY, colorPlaceholder)
            bundle.putLong(CHAT_ID_EXTRA_KEY, chatId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var avatarColorPlaceholder = 0
    private lateinit var viewModel: GroupPermissionsViewModel
    private lateinit var userInfo: ContactRecord
    private lateinit var groupInfo: GroupVM

    private lateinit var rootViewGroup: ViewGroup
    private lateinit var userNameText: TextView
    private lateinit var avatarImageView: AvatarView
    private lateinit var changeOwnerSwitch: SwitchCompat
    private lateinit var changeOwnerViewsGroup: Group
    private lateinit var changeOwnerSwitchText: TextView
    /**
     * Links each permission switch to the GroupPermission it controls; used both to set switch
     * states from the view model and to turn a toggle back into a permission.
     */
    private lateinit var mapPermissionSwitches: Map<SwitchCompat, GroupPermission>
    /**
     * One set is shared by every saving update and is cancelled in onDestroyView.
     */
    private val permissionAnimatorSet: AnimatorSet = AnimatorSet()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        bindViews()

        // With no arguments, the view model and user and group info stay uninitialized and
        // bindData is skipped, which is why observeViewModel checks isInitialized.
        arguments?.let {
            val userId = it.getLong(Factory.USER_ID_EXTRA_KEY, 0)
            val groupId = it.getLong(Factory.CHAT_ID_EXTRA_KEY, 0)
            // The view model is scoped to this fragment, so the factory with these ids only
            // matters the first time it is created for this fragment.
            viewModel = ViewModelProviders.of(this, GroupPermissionsViewModel.createFactory(groupId, userId))
                    .get(GroupPermissionsViewModel::class.java)
            observeViewModel()
            avatarColorPlaceholder = it.getInt(Factory.COLOR_PLACEHOLDER_AVATAR_EXTRA_KEY, 0)
            userInfo = Messengers.users().get(userId)
            groupInfo = Messengers.groups().get(groupId)
            bindData()
        }
        return AlertDialog.Builder(context!!)
                .setView(rootViewGroup)
                .setPositiveButton(R.string.set_permissions_dialog_update) { _: DialogInterface, _: Int ->
                    if (changeOwnerSwitch.isChecked)
                        viewModel.restorePermissions()
                    else
                        viewModel.savePermissions()
                }
                .setNegativeButton(R.string.picker_cancel, null)
                .create()
    }

    private fun observeViewModel() {
        // Guards against the uninitialized case, when arguments were null.
        if (this::viewModel.isInitialized) {
            viewModel.permissions.observe(this, Observer {
                // A null or empty list is ignored, so the switches keep their current state;
                // otherwise each switch is checked only if its mapped permission is in the list.
                it?.takeIf { it.isNotEmpty() }?.let {
                    for (switch in mapPermissionSwitches.keys) {
                        val permission = mapPermissionSwitches[switch]
                        // Changing isChecked here also fires the listener from bindData, so the
                        // value is passed on to updatePermission as well.
                        switch.isChecked = it.contains(permission)
                    }
                }
            })

            viewModel.saving.observe(this, Observer {
                it?.let {
                    for (switch in mapPermissionSwitches.keys) {
                        // When saving is true, each switch fades from alpha 1 to 0.5; when it is
                        // false, it fades from 0.5 back to 1.
                        val animator = ObjectAnimator.ofFloat(switch,
                                View.ALPHA, if (it) 1F else 0.5F, if (it) 0.5F else 1F)
                        animator.interpolator = FastOutSlowInInterpolator()
                        animator.duration = 350L
                        permissionAnimatorSet.playTogether(animator)
                        // Switches are disabled while saving is true and enabled again when it
                        // turns false.
                        switch.isEnabled = !it
                    }
                    permissionAnimatorSet.start()
                }
            })
        }
    }

    override fun onDestroyView() {
        // Stops a running fade so it doesn't keep animating views that are being torn down.
        permissionAnimatorSet.cancel()
        super.onDestroyView()
    }

    private fun bindViews() {
        // Inflated with no parent because the AlertDialog hosts the view through setView.
        rootViewGroup = LayoutInflater.from(context).inflate(R.layout.fragment_set_group_permissions, null, false) as ViewGroup
        mapPermissionSwitches = mapOf(
                rootViewGroup.findViewById<View>(R.id.kickUsersSwitch) as SwitchCompat to GroupPermission.KICK,
                rootViewGroup.findViewById<View>(R.id.sendMsgsSwitch) as SwitchCompat to GroupPermission.SEND_MESSAGE,
                rootViewGroup.findViewById<View>(R.id.addUsersSwitch) as SwitchCompat to GroupPermission.INVITE,
                rootViewGroup.findViewById<View>(R.id.changeInfoSwitch) as SwitchCompat to GroupPermission.UPDATE_INFO,
                rootViewGroup.findViewById<View>(R.id.changeGroupShortLinkSwitch) as SwitchCompat to GroupPermission.EDIT_SHORTNAME,
                rootViewGroup.findViewById<View>(R.id.getIntegrationLinkSwitch) as SwitchCompat to GroupPermission.GET_INTEGRATION_TOKEN,
                rootViewGroup.findViewById<View>(R.id.editMessagesSwitch) as SwitchCompat to GroupPermission.EDIT_MESSAGE,
                rootViewGroup.findViewById<View>(R.id.deleteMessagesSwitch) as SwitchCompat to GroupPermission.DELETE_MESSAGE,
                rootViewGroup.findViewById<View>(R.id.addAdminsSwitch) as SwitchCompat to GroupPermission.SET_PERMISSIONS
        )
        changeOwnerViewsGroup = rootViewGroup.findViewById<View>(R.id.transferOwnerViewsGroup) as Group
        changeOwnerSwitchText = rootViewGroup.findViewById<View>(R.id.transferOwnershipSwitchText) as TextView
        changeOwnerSwitch = rootViewGroup.findViewById<View>(R.id.transferOwnershipSwitch) as SwitchCompat
        avatarImageView = rootViewGroup.findViewById<View>(R.id.userAvatar) as AvatarView
        avatarImageView.init(0, 18f)
        userNameText = rootViewGroup.findViewById<View>(R.id.userNameText) as TextView
    }

    private fun bindData() {
        avatarImageView.bind(userInfo)
        userNameText.text = userInfo.getName().get()
        // CHANNEL gets the channel wording; GROUP and every other type get the group wording.
        changeOwnerSwitchText.text = when {
            groupInfo.getGroupType() == GroupType.CHANNEL -> getString(R.string.set_permissions_switch_transfer_channel_ownership)
            groupInfo.getGroupType() == GroupType.GROUP -> getString(R.string.set_permissions_switch_transfer_group_ownership)
            else -> getString(R.string.set_permissions_switch_transfer_group_ownership)
        }
        // Ownership transfer is only offered to the current owner
        changeOwnerViewsGroup.setVisibleIf { groupInfo.getOwnerId().get().let { it != null && Messengers.myUserId() == it } }
        // One shared listener serves every permission switch and finds the toggled switch's
        // permission in the map.
        setSwitchListeners(mapPermissionSwitches.keys, CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            (buttonView as? SwitchCompat)?.let {
                viewModel.updatePermission(isChecked, mapPermissionSwitches[it])
            }
        })
        // The ownership switch saves nothing itself; it sets the view model's saving flag, and the
        // saving observer then dims and disables the permission switches.
        changeOwnerSwitch.setOnCheckedChangeListener { _, isChecked -> viewModel.setSaving(isChecked) }
    }

    /**
     * Gives every switch in the collection the same listener instance.
     */
    private fun setSwitchListeners(switches: Collection<SwitchCompat>, listener: CompoundButton.OnCheckedChangeListener) {
        switches.forEach { it.setOnCheckedChangeListener(listener) }
    }
}
