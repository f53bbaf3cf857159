/*
 * Binds each person to a row showing job title, name, avatar and a checkmark, and toggles their
 * selection on tap. The checkmark follows entity.isSelectBoss. Binding also forces that flag to
 * true for anyone whose userID is in listBossEntityFocus. After each tap flips the flag, the
 * entity is passed to consumer so the owner can update that list.
 */
package vn.cyretro.taskgov.ui.main.calendar.addcalendar.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_choose_employee_add_calendar.view.*

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.calendar.BossEntity
import vn.cyretro.taskgov.entity.member.Member
import vn.cyretro.taskgov.utils.GovCommon

/**
 * danh sach nguoi  duoc chon
 */
class ListEmployeeAdapter(
    val context: Context,
    val listEmployee:ArrayList<BossEntity>,
    val listBossEntityFocus:ArrayList<BossEntity>,
    val consumer:(BossEntity)-> Unit
):RecyclerView.Adapter<ListEmployeeAdapter.ViewHolder>() {

    /**
     * viewHolder
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * the number from item
     */
    override fun getItemCount(): Int = listEmployee.size

    /**
     * xu li tung item
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val entity = listEmployee[position]
            holder.itemView.apply {
                // vi tri
                tvPositionItem.text = entity.jobTitleName
                // ten
                tvNameItem.text = entity.fullName

                // xu li khi chon item
                llItemCalendar.setOnClickListener {
                    // notifyItemChanged makes RecyclerView rebind this row on a later layout pass.
                    // By then consumer has already updated the shared list, so the checkmark
                    // visibility is recomputed further down in the bind.
                    ivDoneItem.visibility = View.VISIBLE
                    entity.isSelectBoss = !entity.isSelectBoss
                    notifyItemChanged(position)
                    consumer(entity)
                }

                ivAvatarItem.setTextAvatar(entity.userID,GovCommon.getUserAvatarColor(Member(userID = entity.userID),context)).setAvatarFromId(entity.userID)

                // This loop only ever turns selection on. For example, a preselected userID passed
                // in by the caller shows the checkmark even if that entity's flag was false.
                listBossEntityFocus.forEach {
                    if (it.userID == entity.userID){
                        entity.isSelectBoss = true
                    }
                }
                ivDoneItem.visibility = if (entity.isSelectBoss) View.VISIBLE else View.GONE
            }

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * create holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_choose_employee_add_calendar,parent,false)
        return ViewHolder(view)
    }
}
