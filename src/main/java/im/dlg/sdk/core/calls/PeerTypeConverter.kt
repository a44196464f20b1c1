/*
 * Room converter storing CallPeerKind as its ordinal.
 */
package im.dlg.sdk.core.calls

import android.arch.persistence.room.TypeConverter

class PeerTypeConverter {

    @TypeConverter
    fun toPeerType(num: Int): CallPeerKind {
        // 1 reads back as GROUP, and a number outside 0..3 throws ArrayIndexOutOfBoundsException.
        return CallPeerKind.values()[num]
    }

    @TypeConverter
    fun fromPeerType(peerType: CallPeerKind): Int {
        return peerType.ordinal
    }
}
