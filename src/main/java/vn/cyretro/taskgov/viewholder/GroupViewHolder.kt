/*
 * Shows GroupEntity rows with the item_group layout and toggles a group's selection on tap, using
 * the same bind, click, redraw and notify order as the employee list. The isItemSelected flag is
 * stored on the entity, so recycled rows redraw with the right check mark.
 */
package vn.cyretro.taskgov.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import kotlinx.android.synthetic.main.item_group.view.*
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.task.GroupEntity
import vn.cyretro.taskgov.utils.GovCommon

class GroupViewHolder(private val itemListener: ItemListener) :
    ItemViewBinder<GroupEntity, GroupViewHolder.Holder>() {


    override fun onBindViewHolder(
        holder: Holder,
        item: GroupEntity
    ) {
        try {
            holder.bindData(item)
            holder.itemView.setOnClickListener {
                GovCommon.disableView(it)
                // The flag is flipped first so the notifyItemChanged redraw reflects the new state
                // before the listener is called.
                item.isItemSelected = !item.isItemSelected
                adapter.notifyItemChanged(getPosition(holder))
                itemListener.onClick(item)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.item_group, parent, false))
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(item: GroupEntity) {
            itemView.run {
                tvName.text = item.groupName ?: ""
                // A null member count is shown as 0, and the count is passed as a string argument
                // into the total_members resource.
                tvNumberPerson.text = context.getString(
                    R.string.total_members,
                    (item.totalMember ?: 0).toString()
                )
                tvDesc.text = item.description ?: ""
                ivSelected.visibility = if (item.isItemSelected) View.VISIBLE else View.GONE
                // The description row collapses when the description is null or empty.
                tvDesc.visibility = if (item.description.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
        }
    }


    interface ItemListener {
        fun onClick(item: GroupEntity)
    }
}
