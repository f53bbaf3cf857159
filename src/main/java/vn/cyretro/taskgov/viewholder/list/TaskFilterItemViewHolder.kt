/*
 * Renders filter options as MultiType list rows showing text, an optional icon and a tick when the
 * option's id is in selectedID. onCreateViewHolder inflates item_task_filter into a Holder that
 * looks up its views once. onBindViewHolder then fills those views for each item, asks
 * selectedItem whether the row is selected, and sends taps to ItemListener with the item and its
 * adapter position.
 */
package vn.cyretro.taskgov.viewholder.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.list.TaskFilterItemEntity
import vn.cyretro.taskgov.utils.GovCommon.disableView
import vn.cyretro.taskgov.utils.GovCommon.handleException

class TaskFilterItemViewHolder(
    private val mContext: Context,
    private val selectedID: List<Int>,
    private val itemListener: ItemListener,
) :
    ItemViewBinder<TaskFilterItemEntity, TaskFilterItemViewHolder.Holder>() {

    interface ItemListener {
        fun onClick(item: TaskFilterItemEntity, position: Int)
    }

    override fun onBindViewHolder(holder: Holder, item: TaskFilterItemEntity) {
        try {
            holder.tvName.text = item.text
            // The position is read when the row is tapped, not when it is bound, so it follows the
            // row if items above it move. disableView is called on the tapped view before the
            // listener runs.
            holder.lnRoot.setOnClickListener {
                disableView(it)
                itemListener.onClick(item, holder.adapterPosition)
            }

            // Both branches set the tick and the text colour, so a recycled row never keeps the
            // state of the item it showed before.
            if (selectedItem(item)) {
                holder.ivSelected.visibility = View.VISIBLE
                holder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.primaryTextBlue))
            } else {
                holder.ivSelected.visibility = View.GONE
                holder.tvName.setTextColor(ContextCompat.getColor(mContext, R.color.black))
            }

            // icon is a drawable resource id. Null hides the icon view instead of leaving an old
            // image in a recycled row.
            if (item.icon != null) {
                holder.ivIcon.visibility = View.VISIBLE
                holder.ivIcon.setImageResource(item.icon!!)
            } else {
                holder.ivIcon.visibility = View.GONE
            }
        } catch (exception: Exception) {
            handleException(exception)
        }
    }

    /**
     * Linear scan of selectedID, where an empty list gives false. For selectedID [3, 7] and an
     * item with id 7, the loop returns true on the second entry, and the row shows the tick with
     * blue text.
     */
    private fun selectedItem(item: TaskFilterItemEntity): Boolean {
        try {
            selectedID.forEach {
                val id = it.toInt()
                if (item.id == id)
                    return true
            }
        } catch (e: java.lang.Exception) {
            handleException(e)
        }
        return false
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_task_filter, parent, false)
        return Holder(view)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val lnRoot: LinearLayout = itemView.findViewById(R.id.lnRoot)
        val tvName: AppCompatTextView = itemView.findViewById(R.id.tvName)
        val ivSelected: AppCompatImageView = itemView.findViewById(R.id.ivSelected)
        val ivIcon: AppCompatImageView = itemView.findViewById(R.id.ivIcon)
    }

}
