/*
 * Base holder for ExtRecyclerViewAdapter rows; context is read from itemView on each access, never
 * stored.
 */
package vn.cyretro.taskgov.customview.recyclerviews

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class ExtRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val context: Context
        get() = itemView.context
}
