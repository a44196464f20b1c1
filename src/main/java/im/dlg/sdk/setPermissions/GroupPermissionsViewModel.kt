/*
 * Lets a screen edit one user's permissions in a group. The class watches the group's members and
 * publishes that user's permissions, applies checkbox toggles to that list locally, and sends save
 * or restore requests to the messenger. The LiveData value is the only copy of the edited list, so
 * updatePermission and savePermissions both read it. All subscriptions go into one
 * CompositeDisposable, which onCleared disposes.
 */
package im.dlg.sdk.setPermissions

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import im.dlg.core.entity.GroupPermission
import im.dlg.sdk.core.RequestExecutor
import im.dlg.sdk.util.Messengers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class GroupPermissionsViewModel constructor(
    private val groupId: Long,
    private val userId: Long
) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()
    private val groupInfo = Messengers.groups().getGroupVM(groupId)

    private val permissionsLiveData = MutableLiveData<List<GroupPermission>>()
    private val savingLiveData = MutableLiveData<Boolean>()

    val permissions: LiveData<List<GroupPermission>> get() = permissionsLiveData
    val saving: LiveData<Boolean> get() = savingLiveData

    /**
     * startWith emits the current members first, so the list shows at once. Every later emission
     * replaces the list and drops any unsaved toggles.
     */
    init {
        // Publishes the user's current permissions in the group, or an empty list if the user is not a member
        RequestExecutor
            .toObservable(groupInfo.members).startWith(groupInfo.members.get())
            .subscribe(Consumer { members -> permissionsLiveData.postValue(members?.find { it.uid == userId.toInt() }?.permissions?.toMutableList() ?: mutableListOf()) }, LogErrorHandler)
            .addTo(compositeDisposable)
    }

    /**
     * Does nothing if permission is null or no list has loaded yet. For example, with [A, B],
     * checking A leaves [A, B] and unchecking B gives [A].
     */
    fun updatePermission(checked: Boolean, permission: GroupPermission?) {
        permission?.let { p ->
            permissionsLiveData.value?.let { value ->
                val newPermissions = value.toMutableList()
                if (checked) {
                    if (!newPermissions.contains(p)) newPermissions.add(p)
                } else newPermissions.remove(p)
                permissionsLiveData.postValue(newPermissions)
            }
        }
    }

    /**
     * Sends the list as it stands, which is null if nothing has loaded yet, on the io scheduler.
     * Success is ignored and failures go to ErrorReporter.
     */
    fun savePermissions() {
        RequestExecutor
            .toCompletable(Messengers.messenger().updateMemberPermissions(groupId.toInt(), userId.toInt(), permissionsLiveData.value))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(EmptyRunAction, ErrorReporter).addTo(compositeDisposable)
    }

    /**
     * The local list is not reset here. It changes only when the members observable next emits.
     */
    fun restorePermissions() {
        RequestExecutor
            .toCompletable(Messengers.messenger().restoreMemberPermissions(groupId.toInt(), userId.toInt()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(EmptyAction, ErrorPoster).addTo(compositeDisposable)
    }

    /**
     * Disposing stops the members subscription and any pending save or restore once the ViewModel
     * is gone.
     */
    override fun onCleared() {
        compositeDisposable.dispose()
        super.onCleared()
    }

    fun setSaving(saving: Boolean) {
        savingLiveData.postValue(saving)
    }

    companion object {

        fun createFactory(groupId: Long, userId: Long): ViewModelProvider.Factory {
            return ViewModelFactory(groupId, userId)
        }

    }
}
