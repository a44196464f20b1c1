/*
 * Android service that hands bound clients the binder of one ContactSync kept in the companion
 * object. It logs lifecycle events when ContactSync reports debug mode.
 */
package im.dlg.sdk.core.contact

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

class PhoneBookWriterService : Service() {

    override fun onCreate() {
        if (ContactSync.isDebug()) Log.v(ContactSync.getTag(), "Sync service created")
        synchronized(lock) {
            // The adapter is built once, so a later service instance reuses it.
            if (syncAdapter == null) {
                syncAdapter = ContactSync(applicationContext, true)
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? { if (ContactSync.isDebug()) Log.v(ContactSync.getTag(), "Sync service bound")
        // Android calls onCreate before onBind, so the adapter is set here.
        return syncAdapter!!.syncAdapterBinder
    }

    override fun onUnbind(intent: Intent): Boolean {
        if (ContactSync.isDebug()) Log.v(ContactSync.getTag(), "Sync service unbound")
        return super.onUnbind(intent)
    }

    companion object {
        private var syncAdapter: ContactSync? = null
        private val lock = Any()
    }
}
