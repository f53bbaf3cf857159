/*
 * Shows a read-only list of approval history entries with the reason_approval_item layout: who
 * acted, whether they approved or declined, the optional reason and how long ago it happened.
 * onBindViewHolder fills the row through Holder.bindData, then decides whether to draw the
 * separator line, which depends on the row's position in the adapter. No click handling is
 * attached.
 */
package vn.cyretro.taskgov.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import kotlinx.android.synthetic.main.reason_approval_item.view.*
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.task.ReasonApprovalEntity
import vn.cyretro.taskgov.ui.task.TaskStatusEnum
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.GovCommon

class HistoryApprovalViewHolder :
    ItemViewBinder<ReasonApprovalEntity, HistoryApprovalViewHolder.Holder>() {

    override fun onBindViewHolder(holder: Holder, item: ReasonApprovalEntity) {
        try {
            holder.bindData(item)
            // The separator is hidden only under the last row: with 3 entries, positions 0 and 1
            // show the line and position 2 hides it.
            holder.itemView.viewLine.isVisible = holder.adapterPosition != adapterItems.size - 1
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): Holder {
        return Holder(inflater.inflate(R.layout.reason_approval_item, parent, false))
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(item: ReasonApprovalEntity) {
            itemView.run {
                ivAvatar.setTextAvatar(
                    item.approvalUserName, ContextCompat.getColor(context, R.color.textGray)
                )
                    .setAvatarFromId(item.approvalUserID)
                tvFullName.text = item.approvalUserName ?: ""
                // A status equal to the code of TaskStatusEnum.NEW shows the approve label in
                // green, and every other status shows the decline label in red.
                tvApproval.text =
                    if (item.status == TaskStatusEnum.NEW.codeInt) context.getString(R.string.approve) else context.getString(
                        R.string.decline
                    )
                tvApproval.setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (item.status == TaskStatusEnum.NEW.codeInt) R.color.primaryTextGreen else R.color.colorPrimaryRed
                    )
                )
                tvReason.text = item.reason
                tvReason.isVisible = !item.reason.isNullOrEmpty()
                tvTime.text =
                    DateTimeUtil.getTimeAgoLabelForNotification(context, item.createdDate)
            }
        }
    }
}
