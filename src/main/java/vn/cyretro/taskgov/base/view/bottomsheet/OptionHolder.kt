/*
 * Pairs an optional integer resource with an optional OptionRequest and makes the pair Parcelable,
 * so it can be put into a Bundle or Intent and rebuilt through CREATOR.
 */
package vn.cyretro.taskgov.base.view.bottomsheet

import android.os.Parcel
import android.os.Parcelable

class OptionHolder(
    val resource: Int?,
    val optionRequest: OptionRequest?
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(resource)
        writeParcelable(optionRequest, 0)
    }

    override fun describeContents() = 0

    /**
     * Reads back in the same order writeToParcel writes; writeValue and readValue keep a null
     * resource distinct from any number.
     */
    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readParcelable<OptionRequest>(OptionRequest::class.java.classLoader)
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OptionHolder> = object : Parcelable.Creator<OptionHolder> {
            override fun createFromParcel(source: Parcel): OptionHolder = OptionHolder(source)
            override fun newArray(size: Int): Array<OptionHolder?> = arrayOfNulls(size)
        }
    }
}
