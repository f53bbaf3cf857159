package vn.cyretro.taskgov.base.adapters

import android.content.Context
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter over mData; subclasses make and bind their rows and give their filter.
 */
abstract class BaseListAdapter<T, VH : RecyclerView.ViewHolder>(val context: Context) :
    RecyclerView.Adapter<VH>(), Filterable {

    val mData: ArrayList<T> = ArrayList()

    fun getItem(position: Int): T = mData[position]

    override fun getItemCount(): Int = mData.size

    /**
     * Shows a copy of the list; null shows nothing.
     */
    fun setData(list: List<T>?) {
        mData.clear()
        list?.let { mData.addAll(it) }
        notifyDataSetChanged()
    }
}
