/*
 * Call participant row keyed by peerId, with its kind stored as an ordinal.
 */
package im.dlg.sdk.core.calls

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "peers")
data class Peer(
        @PrimaryKey(autoGenerate = false)
        val peerId: Long,
        val type: CallPeerKind,
        val stringId: String?
)
