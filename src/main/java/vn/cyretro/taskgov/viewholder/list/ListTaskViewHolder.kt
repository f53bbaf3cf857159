/*
 * Binds TaskDetailEntity items into swipeable task rows for a MultiType adapter. onBindViewHolder
 * writes the numbered name, the child-task count and the star rating. It then calls displayTime,
 * displayStatus and displayAvatar. Each of these switches paired views between VISIBLE and GONE
 * and catches its own exceptions, so a failure in one still leaves the others bound. Row, avatar,
 * assignee and deadline taps disable the tapped view and report to the optional ItemListener.
 */
package vn.cyretro.taskgov.viewholder.list

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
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

class ListTaskViewHolder : ItemViewBinder<TaskDetailEntity, ListTaskViewHolder.Holder> {

    private val mContext: Context
    /**
     * Nullable, so this binder can show rows without reacting to taps: every callback goes through
     * a safe call, and with no listener a tap only disables the view.
     */
    private val itemListener: ItemListener?

    constructor(mContext: Context, itemListener: ItemListener? = null) : super() {
        this.mContext = mContext
        this.itemListener = itemListener
    }

    /**
     * Each branch sets both visibilities, so a recycled row never keeps the previous task's avatar
     * state. With no executorID, only the pick-assignee icon shows. Otherwise the avatar shows
     * executorName's text avatar in a colour taken from a Member built from the ID alone, then
     * loads by that ID.
     */
    private fun displayAvatar(item: TaskDetailEntity, holder: Holder) {
        try {
            // check is empty
            if (StringUtility.isNullOrEmpty(item.executorID)) {
                holder.ivChooseAssignee.visibility = View.VISIBLE
                holder.ivAvatar.visibility = View.GONE
            } else {
                holder.ivChooseAssignee.visibility = View.GONE
                holder.ivAvatar.visibility = View.VISIBLE
                holder.ivAvatar.setTextAvatar(item.executorName, GovCommon.getUserAvatarColor(Member(userID = item.executorID), mContext))
                        .setAvatarFromId(item.executorID)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Four status codes show a fixed icon and hide the progress bar. DRAFT shows an empty bar. Any
     * other status, null included, shows the bar at item.process, for example process 40 gives a
     * bar at 40, and a null process gives 0.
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
                    holder.ivStatus.setImageResource(R.drawable.ic_done_blue)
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

    private fun displayTime (item: TaskDetailEntity, holder: Holder){
        try {
            // Without an end date only the deadline icon shows, and tapping it (see below) asks
            // the listener to pick a date.
            if (StringUtility.isNullOrEmpty(item.endDate)){
                holder.ivDeadline.visibility = View.VISIBLE
                holder.tvDeadline.visibility = View.GONE
            }
            else{
                holder.ivDeadline.visibility = View.GONE
                holder.tvDeadline.visibility = View.VISIBLE
                val date = DateTimeUtil.getDateFromString(item.endDate).toDate()
                // The flag is compared against Double 1.0, Int 1 and Boolean true, so any of those
                // three forms makes getTimeDisplay receive true.
                holder.tvDeadline.text = DateTimeUtil.getTimeDisplay(mContext, date, item.isSelectEndTime == 1.0 ||
                        item.isSelectEndTime == 1 || item.isSelectEndTime == true)
            }

            // color for date
            when (item.status) {
                // The colour is set even when tvDeadline is hidden, which resets the colour a
                // recycled row carried. NOT_FINISH and UN_FINISH_EXPIRED use the out-of-date
                // colour, UN_FINISH uses the due colour, and every other status uses gray_dark.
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
        }
        catch (e: Exception){
            GovCommon.handleException(e)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: Holder, item: TaskDetailEntity) {
        try {
            // Swipe is switched off on every bind, so these rows never open the SwipeLayout's
            // hidden side.
            holder.swipe.setSwipeEnabled(false)
            // The number shown is the adapter position plus one (position 0 shows "1"). It comes
            // from the binder, not from the entity.
            holder.tvTaskName.text = String.format(mContext.getString(R.string.task_name_value), (getPosition(holder) + 1).toString()
                    , item.taskName)

            // task child
            if (item.taskChildCount != null) {
                // The count shows only when taskChildCount is non-null and above zero. It shows as
                // completed and total strings, for example taskChildCountCompele 2 and
                // taskChildCount 5 give "2" and "5" in task_child_value.
                if (item.taskChildCount!! > 0) {
                    holder.tvChildTask.visibility = View.VISIBLE
                    holder.tvChildTask.text = String.format(mContext.getString(R.string.task_child_value),
                                                            item.taskChildCountCompele.toString(), item.taskChildCount.toString())
                } else
                    holder.tvChildTask.visibility = View.GONE
            } else
                holder.tvChildTask.visibility = View.GONE

            // The star block's start margin follows the child-task line: dimen_44 when that line
            // is hidden, padding_layout when it shows. lnStar is not cached in Holder, so it is
            // looked up again on each bind.
            val layoutParams = holder.itemView.findViewById<LinearLayout>(R.id.lnStar).layoutParams as RelativeLayout.LayoutParams
            if (holder.tvChildTask.visibility == View.GONE)
                layoutParams.marginStart = mContext.resources.getDimensionPixelOffset(R.dimen.dimen_44)
            else
                layoutParams.marginStart = mContext.resources.getDimensionPixelOffset(R.dimen.padding_layout)
            holder.itemView.findViewById<LinearLayout>(R.id.lnStar).layoutParams = layoutParams
            holder.itemView.findViewById<AppCompatTextView>(R.id.tvStar).text = (item.ratingStar ?: 0).toString()
            // Hidden for a null or zero rating. The text above still falls back to "0", so the
            // hidden view holds a defined value.
            holder.itemView.findViewById<LinearLayout>(R.id.lnStar).visibility = if (item.ratingStar == null || item.ratingStar == 0)
                View.GONE else View.VISIBLE

            // display time
            displayTime(item, holder)

            // display status
            displayStatus(item, holder)

            // display avatar
            displayAvatar(item, holder)

            // listen
            holder.lnRoot.setOnClickListener {
                GovCommon.disableView(it)
                itemListener?.onClick(item)
            }

            // choose the employee
            holder.ivChooseAssignee.setOnClickListener {
                GovCommon.disableView(it)
                // The position is read when the tap happens, not captured at bind, so it reflects
                // the holder's current place in the adapter.
                itemListener?.onClickEmployee(getPosition(holder))
            }

            // on click avatar
            holder.ivAvatar.setOnClickListener {
                GovCommon.disableView(it)
                itemListener?.onClickEmployee(getPosition(holder))
            }

            // click date
            holder.ivDeadline.setOnClickListener {
                // Reachable only while ivDeadline is visible, which is when the task has no end
                // date.
                GovCommon.disableView(it)
                itemListener?.onClickDate(getPosition(holder))
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_list_task, parent, false)
        return Holder(view)
    }

    /**
     * onClick receives the whole entity. onClickEmployee and onClickDate receive only an adapter
     * position, so the caller must look up the item itself.
     */
    interface ItemListener {
        fun onClick(item: TaskDetailEntity)
        fun onClickEmployee(position: Int)
        fun onClickDate(position: Int)
    }

    /**
     * Views are found once, when the holder is created, and reused across binds. The star views
     * are the exception and are looked up in onBindViewHolder.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val swipe:SwipeLayout = itemView.findViewById(R.id.swipe)
        val lnRoot: LinearLayout = itemView.findViewById(R.id.lnRoot)
        val ivStatus: AppCompatImageView = itemView.findViewById(R.id.ivStatus)
        val progressStatus: ProgressBar = itemView.findViewById(R.id.progressStatus)
        val tvTaskName: AppCompatTextView = itemView.findViewById(R.id.tvTaskName)
        val tvChildTask: AppCompatTextView = itemView.findViewById(R.id.tvChildTask)
        val tvDeadline: AppCompatTextView = itemView.findViewById(R.id.tvDeadline)
        val ivDeadline: AppCompatImageView = itemView.findViewById(R.id.ivDeadline)
        val ivChooseAssignee: AppCompatImageView = itemView.findViewById(R.id.ivChooseAssignee)
        val ivAvatar: AvatarView = itemView.findViewById(R.id.ivAvatar)
    }
}
