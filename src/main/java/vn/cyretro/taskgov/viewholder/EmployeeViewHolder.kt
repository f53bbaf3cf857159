/*
 * Shows EmployeeEntity rows in a MultiType list using the item_employee layout, and toggles a
 * row's selection on tap. onCreateViewHolder inflates a Holder, and onBindViewHolder fills it
 * through bindData and installs the click handler. The handler flips isItemSelected on the entity,
 * redraws that row through the adapter, then reports the entity to the ItemListener. Because
 * selection is kept on the entity, recycled rows redraw the check mark correctly.
 */
package vn.cyretro.taskgov.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import kotlinx.android.synthetic.main.item_employee.view.*
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.utils.GovCommon

class EmployeeViewHolder(private val itemListener: ItemListener) :
    ItemViewBinder<EmployeeEntity, EmployeeViewHolder.Holder>() {


    override fun onBindViewHolder(
        holder: Holder,
        item: EmployeeEntity
    ) {
        try {
            holder.bindData(item)
            holder.itemView.setOnClickListener {
                GovCommon.disableView(it)
                // The flag is flipped before notifyItemChanged so that the rerun of bindData shows
                // the new state, and the listener receives the already updated value.
                item.isItemSelected = !item.isItemSelected
                adapter.notifyItemChanged(getPosition(holder))
                itemListener.onClick(item)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.item_employee, parent, false))
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(item: EmployeeEntity) {
            itemView.run {
                ivAvatar.setTextAvatar(
                    item.fullName,
                    ContextCompat.getColor(context, R.color.textGray)
                )
                    .setAvatarFromId(item.userID)
                tvName.text = item.fullName ?: ""
                // For example, 'Manager' and 'Sales' give 'Manager - Sales'; if either is null or
                // empty only the other appears, and if both are missing the text is left empty.
                if (item.jobTitleName.isNullOrEmpty()) {
                    tvPosition.text = item.organizationUnitName ?: ""
                } else if (item.organizationUnitName.isNullOrEmpty()) {
                    tvPosition.text = item.jobTitleName ?: ""
                } else {
                    tvPosition.text =
                        String.format("%s - %s", item.jobTitleName ?: "", item.organizationUnitName ?: "")
                }
                ivSelected.visibility = if (item.isItemSelected) View.VISIBLE else View.GONE

            }
        }
    }


    interface ItemListener {
        fun onClick(item: EmployeeEntity)
    }
}
