/*
 * Binds TaskDetailEntity items into swipeable task rows that can be approved or declined.
 * onBindViewHolder fills the numbered title and the child-task counter. It then calls displayTime,
 * displayStatus and displayAvatar, each of which switches between a pair of alternative views and
 * catches its own exceptions. Finally it wires taps to the ItemListener. Row, approve and decline
 * taps pass the item itself, while assignee, avatar and deadline taps pass the adapter position
 * from getPosition, so the listener has to look the item up in the adapter's current list.
 */
package vn.cyretro.taskgov.viewholder.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.swipe.SwipeLayout
import com.drakeet.multitype.ItemViewBinder

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.customview.avatars.AvatarView
import vn.cyretro.taskgov.entity.member.Member
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.enums.TaskStatusEnum
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.StringUtility

class ListApprovalViewHolder(
    private val mContext: Context,
    private val itemListener: ItemListener
) : ItemViewBinder<TaskDetailEntity, ListApprovalViewHolder.Holder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.item_list_task, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, item: TaskDetailEntity) {
        try {
            // Swiping is enabled unconditionally on each bind, whatever the item's status.
            holder.swipe.isSwipeEnabled = true
            // The number is the 1-based adapter position, so the row at position 0 reads "1". It
            // is computed at bind time, so rows above an insertion or removal keep stale numbers
            // until they rebind.
            holder.tvTaskName.text = String.format(mContext.getString(R.string.task_name_value), (getPosition(holder) + 1).toString(), item.taskName)
            // The counter appears only when taskChildCount is non-null and above zero; for
            // example, 3 children with 1 complete formats "1" and "3" into task_child_value.
            // INVISIBLE rather than GONE keeps the space it takes, so the row layout does not
            // shift.
            if (item.taskChildCount != null && item.taskChildCount!! > 0) {
                holder.tvChildTask.visibility = View.VISIBLE
                holder.tvChildTask.text = String.format(mContext.getString(R.string.task_child_value), item.taskChildCountCompele.toString(), item.taskChildCount.toString())
            } else {
                holder.tvChildTask.visibility = View.INVISIBLE
            }
            displayTime(item, holder)
            displayStatus(item, holder)
            displayAvatar(item, holder)
            holder.lnRoot.setOnClickListener {
                GovCommon.disableView(it)
                itemListener.onClick(item)
            }
            holder.btnApprove.setOnClickListener {
                GovCommon.disableView(it)
                itemListener.onApprove(item)
            }
            holder.btnDecline.setOnClickListener {
                GovCommon.disableView(it)
                itemListener.onDecline(item)
            }
            // The assign icon and the avatar both lead to onClickEmployee, and displayAvatar makes
            // exactly one of them visible.
            holder.ivChooseAssignee.setOnClickListener {
                GovCommon.disableView(it)
                itemListener.onClickEmployee(getPosition(holder))
            }
            holder.ivAvatar.setOnClickListener {
                GovCommon.disableView(it)
                itemListener.onClickEmployee(getPosition(holder))
            }
            // This tap is reachable only while ivDeadline is visible, which displayTime allows
            // only when endDate is null or empty; tvDeadline itself has no listener.
            holder.ivDeadline.setOnClickListener {
                GovCommon.disableView(it)
                itemListener.onClickDate(getPosition(holder))
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    interface ItemListener {
        fun onClick(item: TaskDetailEntity)
        fun onClickEmployee(position: Int)
        fun onClickDate(position: Int)
        fun onApprove(item: TaskDetailEntity)
        fun onDecline(item: TaskDetailEntity)
    }

    /**
     * The views are found once per inflated row and reused across every later bind of that row.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val swipe: SwipeLayout = itemView.findViewById(R.id.swipe)
        val lnRoot: LinearLayout = itemView.findViewById(R.id.lnRoot)
        val ivStatus: AppCompatImageView = itemView.findViewById(R.id.ivStatus)
        val progressStatus: ProgressBar = itemView.findViewById(R.id.progressStatus)
        val tvTaskName: AppCompatTextView = itemView.findViewById(R.id.tvTaskName)
        val tvChildTask: AppCompatTextView = itemView.findViewById(R.id.tvChildTask)
        val tvDeadline: AppCompatTextView = itemView.findViewById(R.id.tvDeadline)
        val ivDeadline: AppCompatImageView = itemView.findViewById(R.id.ivDeadline)
        val ivChooseAssignee: AppCompatImageView = itemView.findViewById(R.id.ivChooseAssignee)
        val ivAvatar: AvatarView = itemView.findViewById(R.id.ivAvatar)
        val btnApprove: LinearLayout = itemView.findViewById(R.id.btnApprove)
        val btnDecline: LinearLayout = itemView.findViewById(R.id.btnDecline)
    }

    /**
     * An empty or null executorID shows the choose-assignee icon. Otherwise the avatar gets the
     * executorName text, a color from GovCommon.getUserAvatarColor for a Member built only from
     * executorID, and then setAvatarFromId with the same id; the chaining relies on setTextAvatar
     * returning the view.
     */
    private fun displayAvatar(item: TaskDetailEntity, holder: Holder) {
        try {
            if (StringUtility.isNullOrEmpty(item.executorID)) {
                holder.ivChooseAssignee.visibility = View.VISIBLE
                holder.ivAvatar.visibility = View.GONE
            } else {
                holder.ivChooseAssignee.visibility = View.GONE
                holder.ivAvatar.visibility = View.VISIBLE
                holder.ivAvatar.setTextAvatar(
                    item.executorName, GovCommon.getUserAvatarColor(
                        Member(userID = item.executorID), mContext)).setAvatarFromId(item.executorID)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * The four finished and unfinished codes each show a fixed icon. DRAFT shows the progress bar
     * at 0. Any other status, null included, shows the bar at item.process, or 0 when that is
     * null. Every branch sets both visibilities so a recycled row never shows both views.
     */
    private fun displayStatus(item: TaskDetailEntity, holder: Holder) {
        try {
            when (item.status) {
                TaskStatusEnum.FINISHED.code -> {
                    holder.ivStatus.visibility = View.VISIBLE
                    holder.progressStatus.visibility = View.GONE
                    holder.ivStatus.setImageResource(R.drawable.ic_done_green)
                }
                TaskStatusEnum.FINISH_EXPIRED.code -> {
                    holder.ivStatus.visibility = View.VISIBLE
                    holder.progressStatus.visibility = View.GONE
                    holder.ivStatus.setImageResource(R.drawable.ic_done_blue_dark)
                }
                TaskStatusEnum.UN_FINISH_EXPIRED.code -> {
                    holder.ivStatus.visibility = View.VISIBLE
                    holder.progressStatus.visibility = View.GONE
                    holder.ivStatus.setImageResource(R.drawable.ic_circle_red)
                }
                TaskStatusEnum.NOT_FINISH.code -> {
                    holder.ivStatus.visibility = View.VISIBLE
                    holder.progressStatus.visibility = View.GONE
                    holder.ivStatus.setImageResource(R.drawable.ic_remove_red)
                }
                TaskStatusEnum.DRAFT.code -> {
                    holder.ivStatus.visibility = View.GONE
                    holder.progressStatus.visibility = View.VISIBLE
                    holder.progressStatus.progress = 0
                }
                else -> {
                    holder.ivStatus.visibility = View.GONE
                    holder.progressStatus.visibility = View.VISIBLE
                    holder.progressStatus.progress = item.process ?: 0
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * The first block chooses between a date-picking icon and formatted deadline text. The colour
     * block after it runs in either case, so the text colour is reset even while tvDeadline is
     * GONE.
     */
    private fun displayTime(item: TaskDetailEntity, holder: Holder) {
        try {
            if (StringUtility.isNullOrEmpty(item.endDate)) {
                holder.ivDeadline.visibility = View.VISIBLE
                holder.tvDeadline.visibility = View.GONE
            } else {
                holder.ivDeadline.visibility = View.GONE
                holder.tvDeadline.visibility = View.VISIBLE
                // The third argument is true only for 1.0, 1 or true; null, 0, false or any other
                // value give false.
                holder.tvDeadline.text = DateTimeUtil.getTimeDisplay(
                    mContext,
                    DateTimeUtil.getDateFromString(item.endDate).toDate(),
                    // the flag may arrive as a number or a boolean
                    item.isSelectEndTime == 1.0 || item.isSelectEndTime == 1 || item.isSelectEndTime == true
                )
            }
            // NOT_FINISH and UN_FINISH_EXPIRED share the out-of-date colour, UN_FINISH uses the
            // due colour, and every other status, null included, falls to gray_dark, so a recycled
            // row never keeps a previous item's colour.
            when (item.status) {
                TaskStatusEnum.NOT_FINISH.code -> {
                    holder.tvDeadline.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryOutOfDate))
                }
                TaskStatusEnum.UN_FINISH_EXPIRED.code -> {
                    holder.tvDeadline.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryOutOfDate))
                }
                TaskStatusEnum.UN_FINISH.code -> {
                    holder.tvDeadline.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryDue))
                }
                else -> {
                    holder.tvDeadline.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark))
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

}
