/*
 * Renders a header row in a multitype RecyclerView list. onCreateViewHolder inflates the header
 * layout without attaching it to the parent, and onBindViewHolder writes the HeaderObject's text
 * into that layout's tvTime view.
 */
package vn.cyretro.taskgov.ui.main.calendar.binder.header

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.utils.GovCommon

class ListCalendarHeaderViewBinder : ItemViewBinder<HeaderObject, ListCalendarHeaderViewBinder.ViewHolder>() {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    override fun onBindViewHolder(holder: ViewHolder, item: HeaderObject) {
        try {
            // A null headerName clears the text. Any exception from the lookup or the assignment
            // goes to GovCommon.handleException instead of escaping the bind.
            holder.itemView.findViewById<TextView>(R.id.tvTime).text = item.headerName
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val view = inflater.inflate(R.layout.item_header_name_time_calendar, parent, false)
        return ViewHolder(view)
    }

}
