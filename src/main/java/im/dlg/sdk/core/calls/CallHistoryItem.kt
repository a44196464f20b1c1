/*
 * Room row for one call in the callHistory table, with both peers flattened into its own columns.
 */
package im.dlg.sdk.core.calls

import android.arch.persistence.room.Embedded
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * The caller supplies id. The embedded peers become columns such as initiator_peerId and
 * recipient_peerId.
 */
@Entity(tableName = "callHistory")
data class CallHistoryItem(
        @PrimaryKey(autoGenerate = false)
        val id: Long,
        @Embedded(prefix = "initiator_")
        val initiator: Peer,
        @Embedded(prefix = "recipient_")
        val recipient: Peer,
        val callDate: Long,
        val duration: Long?,
        val answered: Boolean?,
        val finished: Boolean?,
        val displayName: String?,
        val rejected: Boolean?
)
