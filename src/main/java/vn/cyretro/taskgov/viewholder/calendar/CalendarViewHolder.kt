/*
 * Binds CalendarEntity items into RecyclerView rows through the multitype ItemViewBinder contract.
 * onCreateViewHolder inflates item_calendar, and Holder looks up its views once. onBindViewHolder
 * then shows either the add layout or the item layout, depending on isAddItem, and forwards taps
 * to the ItemListener supplied at construction. Any exception thrown while binding goes to
 * GovCommon.handleException and is not rethrown.
 */
package vn.cyretro.taskgov.viewholder.calendar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.calendar.CalendarEntity
import vn.cyretro.taskgov.utils.GovCommon

class CalendarViewHolder(
    private val mContext: Context,
    private val itemListener: ItemListener
) : ItemViewBinder<CalendarEntity, CalendarViewHolder.Holder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.item_calendar, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, item: CalendarEntity) {
        try {
            // Rows are recycled, so both branches set both visibilities; a row reused from the
            // other kind never keeps its previous layout showing.
            if (item.isAddItem) {
                holder.lnAdd.visibility = View.VISIBLE
                holder.lnItem.visibility = View.GONE
            } else {
                holder.lnAdd.visibility = View.GONE
                holder.lnItem.visibility = View.VISIBLE
                // Only normal items set the title; an add row leaves the old text in place, hidden
                // because lnItem is GONE.
                holder.tvTitle.text = item.scheduleName
            }
            // Both listeners are replaced on every bind, so the closures always capture the
            // current item; the hidden layout is GONE and receives no taps.
            holder.lnAdd.setOnClickListener {
                GovCommon.disableView(it)
                itemListener.onClickAdd()
            }
            holder.lnItem.setOnClickListener {
                GovCommon.disableView(it)
                itemListener.onClick(item)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    interface ItemListener {
        fun onClickAdd()
        fun onClick(item: CalendarEntity)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lnAdd: LinearLayout = itemView.findViewById(R.id.lnAdd)
        val lnItem: LinearLayout = itemView.findViewById(R.id.lnItem)
        val tvTitle: AppCompatTextView = itemView.findViewById(R.id.tvTitle)
    }
}
