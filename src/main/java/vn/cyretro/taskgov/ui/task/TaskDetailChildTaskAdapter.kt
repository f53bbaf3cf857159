/*
 * Binds each sub task into a row with a status check, a name field, a due date, an executor avatar
 * and a send button, and reports user actions through the optional consumer with the item, an
 * action kind and the bound position. A task with no name gets an editable field: losing focus
 * with text saves the trimmed name, IME done reports ACTION_IME_DONE, and delete on an empty field
 * removes the item. A named task gets a read-only field that opens the item when tapped.
 */
package vn.cyretro.taskgov.ui.task

import android.content.Context
import android.text.method.TextKeyListener
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.core.content.ContextCompat

import java.util.ArrayList

import kotlinx.android.synthetic.main.item_task_detail_sub_task.view.*

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.BaseActivity
import vn.cyretro.taskgov.customview.avatars.AvatarView
import vn.cyretro.taskgov.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.cyretro.taskgov.entity.ViewHolder
import vn.cyretro.taskgov.entity.member.Member
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.keyboard.KeyboardUtils

class TaskDetailChildTaskAdapter(
    ctx: Context,
    its: ArrayList<TaskDetailEntity>?,
    private val consumer: ((TaskDetailEntity?, SubTaskActionEnum, position: Int) -> Unit)?
) :
    ExtRecyclerViewAdapter<TaskDetailEntity, ViewHolder>(ctx, its) {

    override fun getLayoutContentId(): Int = R.layout.item_task_detail_sub_task

    /**
     * Redraws the row that holds the given task; an item not in the list changes nothing.
     */
    fun notifyItemChanged(item: TaskDetailEntity?) {
        // A null item list also gives -1, so nothing is redrawn.
        val index = getItems()?.indexOf(item) ?: -1
        if (index >= 0) notifyItemChanged(index)
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    override fun onBindContentViewHolder(holder: ViewHolder, data: TaskDetailEntity?, position: Int) {
        with(holder.itemView) {
            // Set on every bind, so the entity holds the field of the row that last showed it.
            data?.editText = edtSubTaskName
            // Holders are recycled, so the avatar is reset before it is filled for this task.
            avAvatar.resetState()
            // The divider is hidden only under the last row: with 3 items, position 2 hides it.
            vLine.visibility = if (position == itemCount - 1) View.GONE else View.VISIBLE
            val taskStatus = data?.status
            // DONE shows the green check, NEW shows the send button, and any other or null status
            // shows the progress icon without send.
            when (taskStatus) {
                TaskStatusEnum.DONE.codeInt -> {
                    ivCheck.setImageResource(R.drawable.ic_done_green)
                    lnSendTask.visibility = View.GONE
                }
                TaskStatusEnum.NEW.codeInt -> {
                    ivCheck.setImageResource(R.drawable.progress_status)
                    lnSendTask.visibility = View.VISIBLE
                }
                else -> {
                    ivCheck.setImageResource(R.drawable.progress_status)
                    lnSendTask.visibility = View.GONE
                }
            }
            ivCheck.setOnClickListener {
                // Taps on a finished task's check are ignored.
                if (data?.status != TaskStatusEnum.DONE.codeInt) {
                    consumer?.invoke(data, SubTaskActionEnum.CHANGE_STATUS, position)
                }
            }
            // An empty name marks a row still being typed, so a key listener makes it editable; a
            // null key listener makes named rows read-only.
            if (data?.taskName.isNullOrEmpty()) {
                edtSubTaskName.setText("")
                avAvatar.visibility = View.GONE
                edtSubTaskName.keyListener = TextKeyListener.getInstance(false, TextKeyListener.Capitalize.SENTENCES)
                edtSubTaskName.isFocusable = true
            } else {
                avAvatar.visibility = View.VISIBLE
                edtSubTaskName.setText(data?.taskName)
                edtSubTaskName.keyListener = null
                edtSubTaskName.isFocusable = false
            }
            edtSubTaskName.setOnClickListener {
                // Only named rows report clicks; on editable rows the tap only focuses the field.
                if (!data?.taskName.isNullOrEmpty()) {
                    consumer?.invoke(data, SubTaskActionEnum.CLICK_ITEM, position)
                }
            }
            edtSubTaskName.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    edtSubTaskName.clearFocus()
                    consumer?.invoke(data, SubTaskActionEnum.ACTION_IME_DONE, position)
                }
                // Returning false lets the default IME handling run after the callback.
                false
            }

            edtSubTaskName.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    // Only editable rows save. Blank text keeps the old name and reports nothing,
                    // while "  Buy paper " is stored as "Buy paper".
                    if (edtSubTaskName.isFocusable) {
                        val edtText = edtSubTaskName.text.toString().trim()
                        if (edtText.isNotEmpty()) {
                            data?.taskName = edtText
                            consumer?.invoke(data, SubTaskActionEnum.ACTION_LOST_FOCUS, position)
                        }
                    }
                }
            }
            if (data?.endDate.isNullOrEmpty()) {
                tvSubTaskDate.visibility = View.GONE
                // The pick-date icon shows only on read-only rows that have no end date.
                ivSelectDueDate.visibility = if (!edtSubTaskName.isFocusable) View.VISIBLE else View.GONE
                tvSubTaskDate.text = ""
            } else {
                tvSubTaskDate.visibility = View.VISIBLE
                ivSelectDueDate.visibility = View.GONE
                // The flag is matched as Boolean, Int or Double, so true, 1 and 1.0 all add the
                // time, for example "dd/MM HH:mm" instead of "dd/MM".
                if (data?.isSelectEndTime == true || data?.isSelectEndTime == 1 || data?.isSelectEndTime == 1.0) {
                    tvSubTaskDate.text = DateTimeUtil.convertDateTime(data.endDate ?: "", "dd/MM HH:mm")
                } else {
                    tvSubTaskDate.text = DateTimeUtil.convertDateTime(data?.endDate ?: "", "dd/MM")
                }
            }
            // Deleting on an empty name removes the sub task
            edtSubTaskName.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                    // Delete on an empty field removes the task and, when the context is a
                    // BaseActivity, hides the keyboard; false keeps the key event moving.
                    if (edtSubTaskName?.text.isNullOrEmpty()) {
                        removeItem(data)
                        if (context is BaseActivity<*>) {
                            val activity = context as BaseActivity<*>
                            KeyboardUtils.hideSoftKeyboard(activity)
                        }
                    }
                }
                false
            }
            // With no executor the placeholder icon invites a choice; otherwise a text avatar
            // colored from the executor ID is set, then the image for that ID.
            if (data?.executorID == null) {
                avAvatar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_select_implementer))

            } else {
                avAvatar.setTextAvatar(
                    data.executorName,
                    GovCommon.getUserAvatarColor(Member(userID = data.executorID), context)
                )
                    .setAvatarFromId(data.executorID)
            }
            // A tap on the row itself reports CLICK_ITEM whether or not the task has a name.
            setOnClickListener {
                consumer?.invoke(data, SubTaskActionEnum.CLICK_ITEM, position)
            }
            // The icon and the date text both open the due date choice.
            ivSelectDueDate.setOnClickListener {
                consumer?.invoke(data, SubTaskActionEnum.CHOOSE_DUE_DATE, position)
            }

            tvSubTaskDate.setOnClickListener {
                consumer?.invoke(data, SubTaskActionEnum.CHOOSE_DUE_DATE, position)
            }

            avAvatar.setOnClickListener {
                consumer?.invoke(data, SubTaskActionEnum.CHOOSE_IMPLEMENTER, position)
            }
            lnSendTask.setOnClickListener {
                consumer?.invoke(data, SubTaskActionEnum.SEND_TASK, position)
            }

        }
    }
}
