/*
 * Binds CloneTaskEntity items into a text-with-check row for a MultiType adapter:
 * onCreateViewHolder inflates the row, Holder.bindData styles it from the item's isSelect flag,
 * and onBindViewHolder adds a click that passes the item to the optional consumer. Binding errors
 * are caught both inside bindData and in onBindViewHolder.
 */
package vn.cyretro.taskgov.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.clonetask.CloneTaskEntity
import vn.cyretro.taskgov.utils.GovCommon

class CloneTaskViewHolder(val consumer: ((CloneTaskEntity) -> Unit)? = null) :
    ItemViewBinder<CloneTaskEntity, CloneTaskViewHolder.Holder>() {

    override fun onBindViewHolder(holder: Holder, item: CloneTaskEntity) {
        try {
            holder.bindData(item)
            // Reassigned on each bind so recycled rows click through to the item they currently
            // show.
            holder.itemView.setOnClickListener {
                consumer?.invoke(item)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(
            R.layout.item_bottom_sheet_text_icon_check,
            parent,
            false
        )
        return Holder(view)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(item: CloneTaskEntity) {
            try {
                itemView.apply {
                    // The leading icon is hidden for every item in this row.
                    findViewById<AppCompatImageView>(R.id.ivIcon).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.ivCheck).setImageResource(R.drawable.ic_done_blue_dark)
                    // isSelect is compared with true, so null counts as unselected; INVISIBLE
                    // keeps the check's space so titles stay aligned across rows.
                    findViewById<AppCompatImageView>(R.id.ivCheck).visibility =
                        if (item.isSelect == true) View.VISIBLE else View.INVISIBLE
                    // Selected rows get blue title text, all others black.
                    findViewById<TextView>(R.id.tvTitleTextIconCheck).setTextColor(
                        ContextCompat.getColor(itemView.context,
                            if (item.isSelect == true) R.color.textBlue else R.color.textBlack
                        )
                    )
                    findViewById<TextView>(R.id.tvTitleTextIconCheck).text = item.text
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }
}
