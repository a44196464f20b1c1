/*
 * Carries the text and visibility values for the return-to-call view inside a broadcast Intent as
 * a Parcelable. writeToParcel and the Parcel constructor must keep the same field order, and
 * CREATOR rebuilds instances through that constructor. equals, hashCode and toString give value
 * semantics over all four fields.
 */
package im.dlg.sdk.returnToCall

import android.os.Parcel
import android.os.Parcelable
import android.view.View

/**
 * The defaults of null texts and GONE for both views describe a hidden return-to-call view.
 */
class ReturnToCallViewDataHolder(
    val callStateText: String? = null,
    val callDuration: String? = null,
    val callDurationVisibility: Int = View.GONE,
    val returnToCallVisibility: Int = View.GONE
) : Parcelable {

    /**
     * Reads fields in the order writeToParcel writes them; reordering one side alone swaps values,
     * for example the two strings or the two visibility ints.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(callStateText)
        parcel.writeString(callDuration)
        parcel.writeInt(callDurationVisibility)
        parcel.writeInt(returnToCallVisibility)
    }

    /**
     * Zero, because the contents hold no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReturnToCallViewDataHolder) return false

        if (callStateText != other.callStateText) return false
        if (callDuration != other.callDuration) return false
        if (callDurationVisibility != other.callDurationVisibility) return false
        if (returnToCallVisibility != other.returnToCallVisibility) return false

        return true
    }

    override fun hashCode(): Int {
        // Null strings hash as 0, and each later field is folded in with the factor 31.
        var result = callStateText?.hashCode() ?: 0
        result = 31 * result + (callDuration?.hashCode() ?: 0)
        result = 31 * result + callDurationVisibility
        result = 31 * result + returnToCallVisibility
        return result
    }

    override fun toString(): String {
        return "ReturnToCallViewDataHolder(" +
            "callStateText=$callStateText, " +
            "callDuration=$callDuration, " +
            "callDurationVisibility=$callDurationVisibility, " +
            "returnToCallVisibility=$returnToCallVisibility)"
    }

    /**
     * Named CREATOR so it is exposed as the static field Android looks up when unparceling, as
     * getParcelableExtra does in the receiver.
     */
    companion object CREATOR : Parcelable.Creator<ReturnToCallViewDataHolder> {
        override fun createFromParcel(parcel: Parcel): ReturnToCallViewDataHolder {
            return ReturnToCallViewDataHolder(parcel)
        }

        override fun newArray(size: Int): Array<ReturnToCallViewDataHolder?> {
            return arrayOfNulls(size)
        }
    }
}
