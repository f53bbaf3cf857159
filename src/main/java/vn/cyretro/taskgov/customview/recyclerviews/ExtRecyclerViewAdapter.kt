package vn.cyretro.taskgov.customview.recyclerviews

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter over items: each row inflates getLayoutContentId() and is bound with its item.
 * Callers read the items both as a property and through getItems()/setItems(), so both forms exist.
 */
abstract class ExtRecyclerViewAdapter<T, VH : ExtRecyclerViewHolder>(
    val context: Context,
    items: ArrayList<T>? = null
) : RecyclerView.Adapter<VH>() {

    val layoutInflater: LayoutInflater = LayoutInflater.from(context)

    @get:JvmName("itemsValue")
    @set:JvmName("itemsValue")
    var items: ArrayList<T>? = items

    abstract fun getLayoutContentId(): Int

    abstract fun onCreateContentViewHolder(view: View, viewType: Int): VH

    abstract fun onBindContentViewHolder(holder: VH, data: T?, position: Int)

    fun getItems(): ArrayList<T>? = items

    /**
     * Shows the given list, which the adapter keeps (not a copy).
     */
    fun setItems(list: ArrayList<T>?) {
        items = list
        notifyDataSetChanged()
    }

    fun getItem(position: Int): T? = items?.getOrNull(position)

    fun addItem(item: T) {
        val list = items ?: ArrayList<T>().also { items = it }
        list.add(item)
        notifyItemInserted(list.size - 1)
    }

    fun removeItem(item: T?) {
        val index = items?.indexOf(item) ?: -1
        if (index >= 0) {
            items?.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return onCreateContentViewHolder(layoutInflater.inflate(getLayoutContentId(), parent, false), viewType)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        onBindContentViewHolder(holder, getItem(position), position)
    }
}
