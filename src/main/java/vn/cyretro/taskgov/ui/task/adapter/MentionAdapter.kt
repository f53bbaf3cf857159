/*
 * Shows employees as mention suggestions, one row each with an avatar, a bold name and a job-title
 * and unit line, and passes the tapped employee to the optional selectMember callback.
 * ExtRecyclerViewAdapter takes the row layout and view holder from this adapter and calls
 * onBindContentViewHolder for each row. That method hands the display work to MentionVH.bindData
 * and sets the tap handler itself. Binding errors go to GovCommon.handleException and are not
 * rethrown.
 */
package vn.cyretro.taskgov.ui.task.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.View

import kotlinx.android.synthetic.main.item_popup_mention.view.*

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.cyretro.taskgov.customview.recyclerviews.ExtRecyclerViewHolder
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.utils.GovCommon

/**
 * selectMember is a var, so it can be set after construction; while it is null, a tap still marks
 * the entity but no one is told.
 */
class MentionAdapter(context: Context, items: ArrayList<EmployeeEntity>?, var selectMember : ((EmployeeEntity)-> Unit)? = null) :
    ExtRecyclerViewAdapter<EmployeeEntity, MentionAdapter.MentionVH>(context, items) {
    override fun getLayoutContentId(): Int {
        return R.layout.item_popup_mention
    }

    override fun onBindContentViewHolder(holder: MentionVH, data: EmployeeEntity?, position: Int) {
        try {
            // A null entry skips both binding and the click listener for that row.
            data?.let { entity ->
                holder.bindData(entity)
                holder.itemView.setOnClickListener {
                    // The flag is set before the callback, so selectMember already sees
                    // isItemSelected as true.
                    entity.isItemSelected = true
                    selectMember?.invoke(entity)
                }
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    class MentionVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        fun bindData(item: EmployeeEntity) {
            try {
                itemView.apply {
                    // The text avatar is built from fullName with a null second argument, and
                    // setAvatarFromId is then called on its result with userID.
                    avAvatar.setTextAvatar(item.fullName, null)
                        .setAvatarFromId(item.userID)

                    // Passing the current typeface keeps its family and only forces bold on each
                    // bind.
                    tvContent.setTypeface(tvContent.typeface, Typeface.BOLD)
                    tvContent.text = item.fullName?.trim().orEmpty()
                    val jobPosition = String.format("%s - %s", item.jobTitleName.orEmpty(), item.organizationUnitName.orEmpty())
                    tvJobPosition.setText(jobPosition)
                    // Drop the separator when one of the two parts is missing
                    if (item.jobTitleName.isNullOrEmpty() || item.organizationUnitName.isNullOrEmpty()) {
                        // Example: jobTitleName "Dev" with no unit formats to "Dev - ", and
                        // removing " - " leaves "Dev"; when both parts are missing the text
                        // becomes empty.
                        tvJobPosition.setText(jobPosition.replace(" - ", ""))
                    }
                }
            } catch (ex: Exception) {
                GovCommon.handleException(ex)
            }
        }

    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): MentionVH {
        return MentionVH(view)
    }
}
