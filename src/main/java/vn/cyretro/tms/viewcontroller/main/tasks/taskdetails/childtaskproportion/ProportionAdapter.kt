/*
 * The adapter keeps the list it is given and colours each cell by that item's selected flag.
 */
package vn.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.ui.childtaskproportion.proportionObject.ProportionItem

/**
 * The proportion bar: one cell per unit of weight, the selected sub task's cells highlighted.
 */
class ProportionAdapter : RecyclerView.Adapter<ProportionAdapter.ViewHolder>() {

    private var list: ArrayList<ProportionItem> = arrayListOf()

    fun setList(list: ArrayList<ProportionItem>) {
        // Only the reference is swapped and no change is signalled, so the caller must notify the
        // adapter before the bar redraws.
        this.list = list
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_proportion, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The view is looked up on every bind because the ViewHolder caches nothing. Both colours
        // are set explicitly so that a recycled cell drops its old highlight.
        holder.itemView.findViewById<View>(R.id.viewColumn).setBackgroundResource(
            if (list[position].selected) R.color.textBlue else R.color.icon_gray
        )
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
