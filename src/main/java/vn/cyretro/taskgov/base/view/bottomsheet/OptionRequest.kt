/*
 * Describes one selectable option by id, title and optional drawable resource id. It parcels those
 * three values so the request can cross process or lifecycle boundaries. Once a Context is
 * available, toOption turns it into an Option that holds the loaded Drawable.
 */
package vn.cyretro.taskgov.base.view.bottomsheet

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat

class OptionRequest(
    val id: Int,
    val title: String,
    @param:DrawableRes val icon: Int?
) : Parcelable {

    /**
     * Resolves the icon with the context's resources and theme, so themed attributes inside the
     * drawable follow the caller's theme; a null icon yields an Option with a null drawable.
     */
    internal fun toOption(context: Context): Option {
        val iconDrawable: Drawable? = icon?.let {
            ResourcesCompat.getDrawable(context.resources, it, context.theme)
        }
        return Option(id, title, iconDrawable)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(title)
        writeValue(icon)
    }

    override fun describeContents() = 0

    /**
     * Field order must match writeToParcel; a null title read from the parcel becomes an empty
     * string because title is non-null.
     */
    constructor(source: Parcel) : this(
        source.readInt(),
        source.readString() ?: "",
        source.readValue(Int::class.java.classLoader) as Int?
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OptionRequest> =
            object : Parcelable.Creator<OptionRequest> {
                override fun createFromParcel(source: Parcel): OptionRequest =
                    OptionRequest(source)

                override fun newArray(size: Int): Array<OptionRequest?> =
                    arrayOfNulls(size)
            }
    }
}
