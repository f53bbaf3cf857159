/*
 * Binds an already chosen child task as a row with its name and a remove icon. Tapping the icon
 * passes the row's entity to the supplied consumer. A divider under each row is hidden for the
 * last item in the adapter's list. Removal itself is left to the consumer, and this binder keeps
 * no selection state of its own.
 */
package vn.cyretro.taskgov.ui.task.attach.selectchildtask

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.ItemViewBinder

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.utils.GovCommon

class ChildTaskSelectViewHolder(
    val context: Context,
    val consumer: ((TaskDetailEntity) -> Unit)
) : ItemViewBinder<TaskDetailEntity, ChildTaskSelectViewHolder.Holder>() {
    override fun onBindViewHolder(holder: Holder, item: TaskDetailEntity) {
        try {
            // indexOf compares with equals, so with three items only the one found at index 2
            // loses its divider. Both branches set visibility because a recycled view may carry
            // the other state.
            if (adapterItems.indexOf(item) == adapterItems.size - 1) {
                holder.itemView.findViewById<View>(R.id.vLine).visibility = View.GONE
            }else{
                holder.itemView.findViewById<View>(R.id.vLine).visibility = View.VISIBLE
            }

            holder.bindData(item,consumer)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val root = inflater.inflate(R.layout.item_sub_task_attach_select, parent, false)
        val holder = Holder(root)

        return holder
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: TaskDetailEntity, consumer: (TaskDetailEntity) -> Unit) {
            itemView.findViewById<TextView>(R.id.tvTaskName).text = item.taskName ?: ""
            // The listener is replaced on each bind, so it always passes the item currently shown
            // in this row.
            itemView.findViewById<AppCompatImageView>(R.id.ivRemoveTask).setOnClickListener {
                consumer.invoke(item)
            }
        }

    }
}
