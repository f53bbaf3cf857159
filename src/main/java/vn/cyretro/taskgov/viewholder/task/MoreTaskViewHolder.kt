/*
 * Binds MoreModel task options as icon-and-text rows in the shared icon_with_text_item layout.
 * Only the row whose ID equals EMoreTask.REMINDER.value shows its switch, and that switch reports
 * toggles through changeReminderConsumer. Every row, the reminder row included, reports taps
 * through selectItemConsumer.
 */
package vn.cyretro.taskgov.viewholder.task

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewBinder
import com.suke.widget.SwitchButton
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.customview.bottomsheet.EMoreTask
import vn.cyretro.taskgov.entity.MoreModel
import vn.cyretro.taskgov.utils.GovCommon.handleException

class MoreTaskViewHolder(
    private val context: Context,
    private val selectItemConsumer: ((MoreModel) -> Unit)? = null,
    private val changeReminderConsumer: ((MoreModel, Boolean) -> Unit)? = null
) : ItemViewBinder<MoreModel, MoreTaskViewHolder.Holder>() {
    override fun onBindViewHolder(holder: Holder, item: MoreModel) {
        try {
            Glide.with(context).load(item.icon).into(holder.ivIcon)
            holder.tvText.text = item.text

            if(item.ID != EMoreTask.REMINDER.value) {
                // Other rows hide the switch, which a recycled reminder row would otherwise leave
                // shown.
                holder.itemView.findViewById<SwitchButton>(R.id.swRemind).isVisible = false
            } else {
                // The switch is set from isSelect before this bind's listener is attached, so
                // restoring the saved state does not report a change for this item. A null
                // isSelect counts as off.
                holder.itemView.findViewById<SwitchButton>(R.id.swRemind).isVisible = true
                holder.itemView.setOnClickListener(null)
                holder.itemView.findViewById<SwitchButton>(R.id.swRemind)
                    .setChecked(item.isSelect == true)
                holder.itemView.findViewById<SwitchButton>(R.id.swRemind)
                    .setOnCheckedChangeListener { view, isChecked ->
                        this.changeReminderConsumer.let {
                            it?.invoke(item,isChecked)
                        }
                    }
            }

            // This listener is set last on every row, so a tap on the row itself reaches
            // selectItemConsumer even for the reminder row.
            holder.itemView.setOnClickListener {
                selectItemConsumer?.invoke(item)
            }
        } catch (ex: java.lang.Exception) {
            handleException(ex)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view: View = inflater.inflate(R.layout.icon_with_text_item, parent, false)
        return Holder(view)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: AppCompatImageView = itemView.findViewById(R.id.ivIcon)
        val tvText: AppCompatTextView = itemView.findViewById(R.id.tvText)
    }
}
