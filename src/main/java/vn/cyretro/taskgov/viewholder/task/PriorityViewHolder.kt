/*
 * Binds ObjectPopup items into rows of a MultiType RecyclerView list, showing the option text, a
 * card tinted with the item's priority color, and a check mark only on the selected item.
 * onCreateViewHolder inflates the row layout, then onBindViewHolder fills it and passes taps to
 * the optional consumer callback.
 */
package vn.cyretro.taskgov.viewholder.task

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewBinder

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.ObjectPopup
import vn.cyretro.taskgov.utils.GovCommon

class PriorityViewHolder(val context: Context, val consumer: ((ObjectPopup) -> Unit)? = null) : ItemViewBinder<ObjectPopup, PriorityViewHolder.Holder>() {
    override fun onBindViewHolder(holder: Holder, item: ObjectPopup) {
        try {
            holder.itemView.apply {
                findViewById<TextView>(R.id.tvContentTabDetail).text = item.option
                // The check icon is loaded on every bind regardless of selection; the visibility
                // set next decides whether it shows.
                Glide.with(context).load(R.drawable.ic_done_blue_dark).into(findViewById<AppCompatImageView>(R.id.ivCheck))
                // Color.parseColor accepts strings such as #RRGGBB; a null or unparseable
                // priorityColor throws, the catch below reports it, and the visibility and click
                // steps are skipped for that row.
                findViewById<CardView>(R.id.cardPriority).setCardBackgroundColor(Color.parseColor(item.priorityColor))
                findViewById<AppCompatImageView>(R.id.ivCheck).visibility = if (item.isSelected) View.VISIBLE else View.GONE
                // xử lý click
                setOnClickListener {
                    // With no consumer, a tap does nothing.
                    consumer?.invoke(item)
                }
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_popup_priority, parent, false)
        val holder = Holder(view)
        GovCommon.convertDpToPx(4f, context)

        return holder
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
