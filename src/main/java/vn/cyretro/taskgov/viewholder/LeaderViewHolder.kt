/*
 * Shows BossEntity rows in the same item_employee layout used for employees, and toggles selection
 * on tap. Binding fills the avatar, name and position. The click handler flips isSelectBoss on the
 * entity, redraws that row through the adapter, then passes the entity to the ItemListener, so the
 * listener sees the new value.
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
import vn.cyretro.taskgov.entity.calendar.BossEntity
import vn.cyretro.taskgov.utils.GovCommon

class LeaderViewHolder(private val itemListener: ItemListener) :
    ItemViewBinder<BossEntity, LeaderViewHolder.Holder>() {


    override fun onBindViewHolder(
        holder: Holder,
        item: BossEntity
    ) {
        try {
            holder.bindData(item)
            holder.itemView.setOnClickListener {
                GovCommon.disableView(it)
                // Selection is stored on the entity, so the redraw that follows and any later
                // rebind after recycling read the same flag.
                item.isSelectBoss = !item.isSelectBoss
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

        fun bindData(item: BossEntity) {
            itemView.run {
                ivAvatar.setTextAvatar(
                    item.fullName,
                    ContextCompat.getColor(context, R.color.textGray)
                )
                    .setAvatarFromId(item.userID)
                tvName.text = item.fullName ?: ""
                // With job title 'Director' and unit 'Finance' the text reads 'Director -
                // Finance'; if either is null or empty only the other is shown, and if both are,
                // the text is empty.
                if (item.jobTitleName.isNullOrEmpty()) {
                    tvPosition.text = item.organizationUnitName ?: ""
                } else if (item.organizationUnitName.isNullOrEmpty()) {
                    tvPosition.text = item.jobTitleName ?: ""
                } else {
                    tvPosition.text =
                        String.format("%s - %s", item.jobTitleName ?: "", item.organizationUnitName ?: "")
                }
                ivSelected.visibility = if (item.isSelectBoss) View.VISIBLE else View.GONE

            }
        }
    }


    interface ItemListener {
        fun onClick(item: BossEntity)
    }
}
