/*
 * Maps ItemLoading entries in a MultiType list to a fixed row inflated from the item_loading
 * layout.
 */
package vn.cyretro.taskgov.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.cyretro.taskgov.R

class LoadingBinder : ItemViewBinder<ItemLoading, LoadingBinder.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): ViewHolder {
        return ViewHolder(
            inflater.inflate(R.layout.item_loading, parent, false)
        )
    }

    /**
     * This is left empty because ItemLoading carries no data, so the inflated layout is shown as
     * it is.
     */
    override fun onBindViewHolder(
        holder: ViewHolder,
        item: ItemLoading
    ) {

    }
}
