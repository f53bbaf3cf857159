/*
 * Binds each child task as a tappable row in the selection dialog, showing its name and, when
 * selected, a check mark. Tapping a row flips the entity's isSelected flag in place and shows or
 * hides the check mark. The selection therefore lives on the entity objects themselves, and any
 * holder of the same objects can read it back. The leading icon is padded when the view is created
 * and hidden on every bind.
 */
package vn.cyretro.taskgov.ui.task.attach.selectchildtask

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.drakeet.multitype.ItemViewBinder

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.utils.GovCommon

class ChildTaskSelectInDialogViewHolder(val context: Context) :  ItemViewBinder<TaskDetailEntity, ChildTaskSelectInDialogViewHolder.Holder>(){
    override fun onBindViewHolder(holder: Holder, item: TaskDetailEntity) {
        try {
            holder.bindData(item)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val root = inflater.inflate(R.layout.item_popup_normal, parent, false)
        val holder = Holder(root)
        // The 4 dp padding is applied once per created view, not again when a recycled view is
        // rebound.
        val size = GovCommon.convertDpToPx(4f, context)
        root.findViewById<AppCompatImageView>(R.id.imvIcon).setPadding(size,size,size,size)
        return holder
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: TaskDetailEntity) {
            itemView.findViewById<TextView>(R.id.tvContentTabDetail).text = item.taskName ?: ""
            Glide.with(itemView.context).load(R.drawable.ic_done_blue_dark).into(itemView.findViewById<AppCompatImageView>(R.id.ivCheck))
            itemView.findViewById<AppCompatImageView>(R.id.imvIcon).visibility = View.GONE
            // Visibility is reset from isSelected on every bind because a recycled view may still
            // show a previous item's check state.
            itemView.findViewById<AppCompatImageView>(R.id.ivCheck).visibility = if (item.isSelected) View.VISIBLE else View.GONE
            itemView.setOnClickListener {
                // The click changes only the entity and this row's check mark, and the adapter is
                // not notified.
                item.isSelected = !item.isSelected
                itemView.findViewById<AppCompatImageView>(R.id.ivCheck).visibility = if (item.isSelected) View.VISIBLE else View.GONE
            }
        }

    }
}
