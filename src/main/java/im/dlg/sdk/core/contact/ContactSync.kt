/*
 * Mirrors messenger users into the Android contacts provider as raw contacts under the app's
 * account type. Each user becomes one raw contact with name, phone, email and two custom action
 * rows, plus an avatar photo added after a download. onPerformSync either refreshes or removes the
 * listed users, or clears everything and re-adds every contact the app store emits. The companion
 * functions queue those syncs and map a contact URI back to a Peer. A cancel sets a shared flag
 * that the per-user loops check before each user.
 */
package im.dlg.sdk.core.contact

import android.accounts.Account
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.SyncResult
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Email
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.CommonDataKinds.Photo
import android.provider.ContactsContract.CommonDataKinds.StructuredName
import android.provider.ContactsContract.Data
import android.provider.ContactsContract.RawContacts
import android.util.Log

import im.dlg.core.Messenger
import im.dlg.core.entity.ContactEntry
import im.dlg.core.entity.ContactKind
import im.dlg.core.entity.Peer
import im.dlg.core.modules.files.ContactStore
import im.dlg.core.viewmodel.ContactRecord
import im.dlg.core.viewmodel.FileProgressCallback
import im.dlg.runtime.files.FileSystemReference as FileReference
import im.dlg.runtime.function.ValueListener
import im.dlg.runtime.mvvm.Observable
import im.dlg.runtime.mvvm.Observer
import im.dlg.sdk.R
import im.dlg.sdk.core.account.AccountAuthenticator
import im.dlg.sdk.core.account.AccountsChangedReceiver
import im.dlg.sdk.util.Messengers
import im.dlg.sdk.util.images.loading.ImageLoading
import im.dlg.sdk.util.images.common.ImageLoadException

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Arrays

internal class ContactSync(context: Context, autoInitialize: Boolean) :
    AbstractThreadedSyncAdapter(context, autoInitialize) {

    /**
     * Set by onSyncCanceled(Thread) and checked before each user, so a cancelled sync stops
     * between users rather than mid-batch.
     */
    private var syncCancelled = false

    init {
        if (DEBUG) Log.v(TAG, "created, autoInitialize=$autoInitialize")
    }

    public override fun onPerformSync(
        account: Account, extras: Bundle, authority: String,
        provider: ContentProviderClient, syncResult: SyncResult
    ) {
        // A cancel stops the sync it interrupts; each new sync starts uncancelled.
        syncCancelled = false

        // If the messenger or either store is not yet available, the sync is rescheduled after a
        // delay instead of running partly.
        val messenger = Messengers.getMessenger()
        val contactStore = Messengers.getMessenger()?.getModuleContext()?.getContactStore()
        val appStore = Messengers.getMessenger()?.getModuleContext()?.getAppStore()
        if (messenger == null || contactStore == null || appStore == null) {
            AccountsChangedReceiver.scheduleDelayedSync(context, AccountsChangedReceiver.getDelayMillis())
            return
        }

        // Only the contacts authority is handled; any other authority returns without doing
        // anything.
        if (authority != ContactsContract.AUTHORITY) {
            return
        }

        // A present EXTRA_OPERATION key selects a targeted sync of listed users; without it a
        // complete resync runs.
        val singleRequest = extras.containsKey(EXTRA_OPERATION)
        if (singleRequest) {
            // User contact(s) requested
            val opId = extras.getInt(EXTRA_OPERATION, -1)
            if (opId != -1) {
                // The ordinal comes from requestSyncUsers via SyncRequestListener; a value outside
                // the enum's range throws ArrayIndexOutOfBoundsException.
                val operation = SyncOperation.values()[opId]
                val usersStr = extras.getString(EXTRA_USER_IDS)
                if (usersStr == null) {
                    if (DEBUG) Log.v(
                        TAG, "onPerformSync() with operation=${operation.name}, userIds is null, returning..."
                    )
                    return
                }
                // Parses the Arrays.toString format built by requestSyncUsers, for example "[3,
                // 7]" becomes "3, 7" and then IntArray(3, 7); an empty "[]" leaves one empty
                // piece, which dropLastWhile removes, giving an empty array.
                val userIds = usersStr.replace("[", "")
                    .replace("]", "")
                    .split(", ".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .run {
                        val resIds = IntArray(size)
                        forEachIndexed { index, id -> resIds[index] = id.toInt() }
                        return@run resIds
                    }
                if (DEBUG) Log.v(TAG, "onPerformSync() with operation=${operation.name}, userIds=$usersStr")
                when (operation) {
                    // Insert and update both delete the user's existing raw contact first, so
                    // repeating the request replaces rows rather than duplicating them.
                    SyncOperation.INSERT, SyncOperation.UPDATE -> userIds.forEach { id ->
                        if (syncCancelled) {
                            return
                        }
                        removeUser(messenger.getUser(id))
                        addUser(messenger.getUser(id), contactStore)
                    }
                    SyncOperation.REMOVE -> userIds.forEach { id ->
                        if (syncCancelled) {
                            return
                        }
                        removeUser(messenger.getUser(id))
                    }
                    else -> {
                    }
                }
            } else {
                // Reached when the operation key exists but getInt yields the -1 default.
                throw IllegalArgumentException("operationId = $opId")
            }
        } else {
            if (extras.getBoolean(EXTRA_INTERNAL_CALL, false)) {
                if (DEBUG) Log.v(TAG, "onPerformSync(), complete sync, internal request")
            } else {
                if (DEBUG) Log.v(TAG, "onPerformSync(), complete sync, external request")
            }
            // Complete contacts sync
            // remove all first
            clearContacts()
            // add all
            appStore.getDataSource().subscribe(object : ValueListener<ContactEntry> {
                override fun onValue(contact: ContactEntry) {
                    if (syncCancelled) {
                        return
                    }
                    removeUser(messenger.getUser(contact.getUid()))
                    addUser(messenger.getUser(contact.getUid()), contactStore)
                }
            })
        }
    }

    override fun onSyncCanceled() {
        super.onSyncCanceled()
        if (DEBUG) Log.v(TAG, "onSyncCanceled()")
    }

    /**
     * Only this thread-aware overload sets the cancel flag; the no-argument overload above just
     * logs.
     */
    override fun onSyncCanceled(thread: Thread) {
        super.onSyncCanceled(thread)
        if (DEBUG) Log.v(TAG, "onSyncCanceled($thread)")
        syncCancelled = true
    }

    /**
     * Builds one batch whose first operation inserts the raw contact and whose later operations
     * add data rows tied to it. After the batch succeeds, the avatar download is started and the
     * photo is added when it arrives. Users without a name are skipped entirely.
     */
    private fun addUser(user: ContactRecord, contactStore: ContactStore) {
        if (user.getName().get() == null) {
            return
        }

        if (DEBUG) Log.v(TAG, "adding user: ${user.getId()}")

        val context = context
        val resolver = context.getContentResolver()
        val op = ArrayList<ContentProviderOperation>()

        // The account name "id:<userId>" (for example "id:42") is the key that removeUser later
        // matches on, so both must use formatUserId.
        op.add(
            ContentProviderOperation
                .newInsert(addSyncAdapterParam(RawContacts.CONTENT_URI, true))
                .withValue(RawContacts.ACCOUNT_NAME, formatUserId(user.getId()))
                .withValue(RawContacts.ACCOUNT_TYPE, context.getString(R.string.constant_account_type))
                .build()
        )

        // withValueBackReference(..., 0) fills RAW_CONTACT_ID from the result of operation 0, the
        // raw contact insert, which is why that insert must stay first in the list.
        op.add(
            ContentProviderOperation
                .newInsert(addSyncAdapterParam(Data.CONTENT_URI, true))
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, user.getName().getValue())
                .build()
        )

        val phones = user.getContacts().get().filter { it.kind == ContactKind.PHONE }
        for (phone in phones) {
            op.add(
                ContentProviderOperation
                    .newInsert(addSyncAdapterParam(Data.CONTENT_URI, true))
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, "+${phone.getValue()}")
                    .build()
            )
        }

        val emails = user.getContacts().get().filter { it.kind == ContactKind.EMAIL }
        for (email in emails) {
            op.add(
                ContentProviderOperation
                    .newInsert(addSyncAdapterParam(Data.CONTENT_URI, true))
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.ADDRESS, email.getValue())
                    .build()
            )
        }

        // A custom MIME row holding the user id in DATA1; findUserByContactUri reads DATA1 from
        // rows of this type or the call type to recover the Peer.
        op.add(
            ContentProviderOperation
                .newInsert(addSyncAdapterParam(Data.CONTENT_URI, true))
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, context.getString(R.string.constant_mime_type_write))
                .withValue(Data.DATA1, user.getId())
                .withValue(Data.DATA2, user.getName().getValue())
                .withValue(
                    Data.DATA3, context.getString(
                        R.string.contact_provider_send_a_message_in,
                        context.getString(R.string.app_name)
                    )
                )
                .build()
        )

        op.add(
            ContentProviderOperation
                .newInsert(addSyncAdapterParam(Data.CONTENT_URI, true))
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, context.getString(R.string.constant_mime_type_call))
                .withValue(Data.DATA1, user.getId())
                .withValue(Data.DATA2, user.getName().getValue())
                .withValue(
                    Data.DATA3, context.getString(
                        R.string.contact_provider_call_in,
                        context.getString(R.string.app_name)
                    )
                )
                .build()
        )

        try {
            if (DEBUG) Log.v(TAG, op.toString())
            // The batch is applied as a whole, and any exception is caught below and only logged,
            // so a failed insert leaves no photo download started.
            val result = resolver.applyBatch(ContactsContract.AUTHORITY, op)
            if (result.isEmpty()) {
                if (DEBUG) Log.v(TAG, "unable to insert a contact: empty result")
            } else {
                // result[0] is the outcome of the raw contact insert, so its uri identifies the
                // raw contact that addPhoto attaches to.
                if (DEBUG) Log.v(TAG, "done: ${result[0].uri}")

                val avatarHolder = user.getAvatar().get()
                if (avatarHolder != null && avatarHolder.getLargeImage() != null) {
                    val fileLocation = avatarHolder.getLargeImage()!!.getFileReference()
                    // The callback unbinds itself from the file once the download finishes or
                    // retries, so it is not kept registered after that point.
                    contactStore.downloadFile(fileLocation, true, object : FileProgressCallback {
                        override fun onRetry() {
                            contactStore.unbindFile(fileLocation.getFileId(), this, false)
                        }

                        override fun onDownloaded(reference: FileReference) {
                            addPhoto(result[0].uri, reference)
                            contactStore.unbindFile(fileLocation.getFileId(), this, false)
                        }

                        override fun onProgress(progress: Float) {

                        }

                        override fun onCancel() {

                        }
                    })
                }
            }
        } catch (e: Exception) {
            if (DEBUG) Log.v(TAG, "unable to insert a contact", e)
        }
    }

    /**
     * Decodes the downloaded file into a bitmap, encodes it as PNG bytes and inserts a Photo data
     * row for the raw contact. An ImageLoadException drops the photo silently.
     */
    private fun addPhoto(dataUri: Uri, reference: FileReference) {
        if (DEBUG) Log.v(TAG, "adding photo for to $dataUri")


        val resolver = context.getContentResolver()
        // parseId takes the last path segment of the raw contact URI from addUser, which is the
        // raw contact id.
        val rawContactId = ContentUris.parseId(dataUri)

        val photo: ByteArray
        try {
            val src = reference.getDescriptor()
            val bitmap = ImageLoading.loadBitmap(src, 1)
            val baos = ByteArrayOutputStream()
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
            photo = baos.toByteArray()
            // The bitmap is recycled once its bytes are copied; it must not be touched after this.
            bitmap.recycle()
            try {
                baos.close()
            } catch (e: IOException) {
                if (DEBUG) Log.v(TAG, "exception while adding a photo: ", e)
            }

        } catch (e: ImageLoadException) {
            e.printStackTrace()
            return
        }

        val values = ContentValues()
        values.put(Data.RAW_CONTACT_ID, rawContactId)
        values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
        values.put(Photo.PHOTO, photo)
        try {
            val resultUri = resolver.insert(Data.CONTENT_URI, values)
            if (resultUri == null) {
                if (DEBUG) Log.v(TAG, "unable to add a photo: dataUri is null")
            }
        } catch (e: Exception) {
            if (DEBUG) Log.v(TAG, "Exception in addPhoto()", e)
        }
    }

    /**
     * Deletes every raw contact of this account type whose account name matches the user's
     * "id:<userId>" key; zero rows is normal for a user never added.
     */
    private fun removeUser(user: ContactRecord) {
        if (DEBUG) Log.v(TAG, "removing user: ${user.getId()}")

        val context = context
        val resolver = context.getContentResolver()
        val deletedCount = resolver.delete(
            RawContacts.CONTENT_URI,
            RawContacts.ACCOUNT_TYPE + " = ? AND " + RawContacts.ACCOUNT_NAME + " = ?",
            arrayOf(context.getString(R.string.constant_account_type), formatUserId(user.getId()))
        )

        if (DEBUG) Log.v(TAG, "removed $deletedCount rows")
    }

    /**
     * Removes every raw contact of this account type, for any user, before a complete resync
     * re-adds them.
     */
    private fun clearContacts() {
        if (DEBUG) Log.v(TAG, "clear()")

        val context = context
        val resolver = context.getContentResolver()
        resolver.delete(
            RawContacts.CONTENT_URI,
            RawContacts.ACCOUNT_TYPE + " = ?",
            arrayOf(context.getString(R.string.constant_account_type))
        )
    }

    /**
     * Appends CALLER_IS_SYNCADAPTER=true so the contacts provider treats the request as coming
     * from the sync adapter; with false the URI is returned unchanged.
     */
    private fun addSyncAdapterParam(uri: Uri, asSyncAdapter: Boolean): Uri {
        if (asSyncAdapter) {
            return uri.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build()
        } else {
            return uri
        }
    }

    /**
     * Shared key format for addUser and removeUser, for example 42 becomes "id:42".
     */
    private fun formatUserId(i: Int): String {
        return "id:$i"
    }

    companion object {

        private val DEBUG = false
        private val TAG = "b"

        /**
         * Bundle keys passed from the request helpers to onPerformSync; they must match on both
         * sides.
         */
        private val EXTRA_OPERATION = "im.dlg.sdk.EXTRA_EXTRA_OPERATION"
        private val EXTRA_INTERNAL_CALL = "im.dlg.sdk.EXTRA_INTERNAL_CALL"
        private val EXTRA_USER_IDS = "im.dlg.sdk.EXTRA_USER_IDS"

        fun isDebug(): Boolean {
            return DEBUG
        }

        fun getTag(): String {
            return TAG
        }

        /**
         * Scans the rows behind a contact URI for the first call or write MIME row and builds a
         * Peer from its DATA1 user id. It returns null when no such row exists, the cursor is null
         * or any exception occurs; the cursor is closed in every case.
         */
        fun findUserByContactUri(context: Context, uri: Uri): Peer? {
            var cursor: Cursor? = null
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val mDataCol = cursor.getColumnIndex(Data.MIMETYPE)
                    val mDataCol2 = cursor.getColumnIndex(Data.DATA1)
                    val callStr = context.getString(R.string.constant_mime_type_call)
                    val chatStr = context.getString(R.string.constant_mime_type_write)
                    if (cursor.moveToFirst()) {
                        do {
                            val mime = cursor.getString(mDataCol)
                            // MIME types are compared ignoring case, and either custom type is
                            // accepted because addUser writes the same user id into both.
                            if (mime.equals(callStr, ignoreCase = true) || mime.equals(chatStr, ignoreCase = true)) {
                                return Peer.fromId(cursor.getInt(mDataCol2))
                            }
                        } while (cursor.moveToNext())
                    }
                }
                return null
            } catch (e: Exception) {
                if (ContactSync.isDebug()) Log.v(
                    ContactSync.getTag(), "Exception in extractUserFromContactUri(), uri=$uri", e
                )
                return null
            } finally {
                cursor?.close()
            }

        }

        /**
         * A request without EXTRA_OPERATION, so onPerformSync runs the complete clear-and-re-add
         * path; manual and expedited ask the framework to run it promptly.
         */
        fun requestSyncAll(context: Context) {
            val acc = AccountAuthenticator.getAccount(context)
            val extras = Bundle()
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true)
            extras.putBoolean(EXTRA_INTERNAL_CALL, true)
            ContentResolver.requestSync(acc, ContactsContract.AUTHORITY, extras)
        }

        /**
         * The request is not sent at once: SyncRequestListener waits on the userSettings
         * observable and sends it only when that value becomes true.
         */
        fun requestSyncUsers(context: Context, messenger: Messenger, operation: SyncOperation, uids: IntArray) {
            // Arrays.toString turns IntArray(3, 7) into "[3, 7]", the exact format onPerformSync
            // strips and splits.
            val usersStr = Arrays.toString(uids)
            if (ContactSync.isDebug()) android.util.Log.v(
                ContactSync.getTag(),
                "requestSync -> outside: operation=${operation.name}, userIds=$usersStr"
            )
            messenger.appState.userSettings.subscribe(
                SyncRequestListener(
                    operation,
                    usersStr,
                    context
                )
            )
        }
    }

    /**
     * One-shot observer carrying one targeted sync request. It sends that request the first time
     * it sees true, then unregisters.
     */
    class SyncRequestListener(
        private val operation: SyncOperation,
        private val userIds: String,
        private val context: Context
    ) :
        Observer<Boolean> {

        override fun onChanged(value: Boolean?, valueModel: Observable<Boolean>) {
            // Null and false are ignored, and the observer stays registered until a true value
            // arrives.
            if (value == true) {
                if (ContactSync.isDebug()) android.util.Log.v(
                    ContactSync.getTag(),
                    "requestSync -> inside: operation=${operation.name}, userIds=$userIds"
                )
                val extras = Bundle()
                extras.putInt(EXTRA_OPERATION, operation.ordinal)
                extras.putString(EXTRA_USER_IDS, userIds)
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true)
                extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true)
                extras.putBoolean(EXTRA_INTERNAL_CALL, true)
                ContentResolver.requestSync(
                    AccountAuthenticator.getAccount(
                        context
                    ), ContactsContract.AUTHORITY, extras
                )
                // Removing itself after sending keeps later true values from queuing the same sync
                // again.
                valueModel.removeObserver(this)
            }
        }
    }

    /**
     * Only the ordinal travels in the Bundle, so reordering these constants changes how already
     * queued requests are read.
     */
    internal enum class SyncOperation {
        INSERT, UPDATE, REMOVE
    }
}
