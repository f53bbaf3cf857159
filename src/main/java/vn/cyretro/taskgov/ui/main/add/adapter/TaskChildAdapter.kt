/*
 * Binds a list of TaskDetailEntity items to rows where a subtask name is typed, a due date is
 * shown and an assignee avatar is picked. Each row reports user actions through the optional
 * consumer callback, which gets the item, a SubTaskActionEnum value and the bound position. The
 * typed name is written back to the entity when the Done key is pressed or when the field loses
 * focus. Pressing backspace on an empty name removes the entity from items and redraws the list.
 * The date and avatar clicks clear focus before calling the consumer, so the focus listener saves
 * any typed name first.
 */
package vn.cyretro.taskgov.ui.main.add.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.text.method.TextKeyListener
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import kotlin.Unit
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.customview.avatars.AvatarView
import vn.cyretro.taskgov.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.cyretro.taskgov.customview.recyclerviews.ExtRecyclerViewHolder
import vn.cyretro.taskgov.entity.member.Member
import vn.cyretro.taskgov.entity.task.TaskBusiness
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.ui.task.SubTaskActionEnum
import vn.cyretro.taskgov.utils.GovCommon

/**
 * Class TaskChildAdapter
 * UI Mô tả các công việc con khi thêm mới công việc
 * Chức năng nhập tên Công việc con, hiển thị thời hạn của công việc con, người đảm nhận công việc con cần lập, xoá công việc con cần lập
 */
class TaskChildAdapter(
    ctx: Context, its: java.util.ArrayList<TaskDetailEntity>?,
    private val consumer: ((item: TaskDetailEntity?, action: SubTaskActionEnum, position: Int) -> Unit)?
) : ExtRecyclerViewAdapter<TaskDetailEntity, TaskChildAdapter.SubTaskViewHolder>(ctx, its) {
    /**
     * Each row is inflated from item_sub_task_for_add.
     */
    override fun getLayoutContentId(): Int {
        return R.layout.item_sub_task_for_add
    }

    override fun onCreateContentViewHolder(view: View, viewType: Int): SubTaskViewHolder {
        return SubTaskViewHolder(view)
    }

    /**
     * Adds to the base holder only the toggle for the date and assignee selection panel.
     */
    class SubTaskViewHolder(itemView: View) : ExtRecyclerViewHolder(itemView) {

        /**
         * Shows lnSelectInfoTask when isEnable is true and hides it otherwise. It is called with
         * false when an unnamed item is bound, and from the text watcher on every edit.
         */
        @SuppressLint("SetTextI18n")
        fun setEnabledExecutor(isEnable: Boolean) {
            if (isEnable) {
                itemView.findViewById<LinearLayout>(R.id.lnSelectInfoTask).isVisible = true
            } else {
                itemView.findViewById<LinearLayout>(R.id.lnSelectInfoTask).isVisible = false
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindContentViewHolder(holder: SubTaskViewHolder, data: TaskDetailEntity?, position: Int) {
        // True for every row except the last. With three items, rows 0 and 1 draw vLine and row 2
        // does not.
        val isMoreLastPosition = position != itemCount - 1
        holder.itemView.run {
            // Stores this row's name field on the entity so other code holding the item can reach
            // it.
            data?.editText = findViewById(R.id.edtSubTaskName)
            // The avatar is reset and shown before either branch below, so a reused row does not
            // keep the previous item's image.
            findViewById<AvatarView>(R.id.avAvatar).resetState()
            findViewById<AvatarView>(R.id.avAvatar).isVisible = true
            //ẩn hiện gạch
            findViewById<View>(R.id.vLine).isVisible = isMoreLastPosition
            //tên công việc
            if (data?.taskName.isNullOrEmpty()) {
                // An empty or null name hides the selection panel, so no date or assignee can be
                // picked until a name is typed.
                holder.setEnabledExecutor(false)
                findViewById<EditText>(R.id.edtSubTaskName).setText("")
            } else {
                findViewById<EditText>(R.id.edtSubTaskName).setText(data?.taskName)
            }
            //hiện thị thỗi gian công việc
            if (data?.endDate.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvSubTaskDate).isGone = true
                findViewById<AppCompatImageView>(R.id.ivSelectDueDate).isVisible = true
                findViewById<TextView>(R.id.tvSubTaskDate).text = ""
            } else {
                findViewById<TextView>(R.id.tvSubTaskDate).isVisible = true
                findViewById<AppCompatImageView>(R.id.ivSelectDueDate).isGone = true
                findViewById<TextView>(R.id.tvSubTaskDate).apply {
                    text = data?.textEndDate ?: ""
                }
            }
            //ảnh người đảm nhận của công việc
            if (data?.executorID == null) {
                findViewById<AvatarView>(R.id.avAvatar).setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_select_implementer
                    )
                )
            } else {
                findViewById<AvatarView>(R.id.avAvatar).setTextAvatar(
                    data.executorName, GovCommon.getUserAvatarColor(
                        Member(userID = data.executorID), context
                    )
                ).setAvatarFromId(data.executorID)
            }

            //Khởi tạo bàn phím
            findViewById<EditText>(R.id.edtSubTaskName).keyListener =
                TextKeyListener.getInstance(false, TextKeyListener.Capitalize.SENTENCES)
            findViewById<EditText>(R.id.edtSubTaskName).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                    // The panel appears once the trimmed text is non-empty, so typing only spaces
                    // keeps it hidden.
                    holder.setEnabledExecutor(p0.toString().trim().isNotEmpty())
                }

                override fun afterTextChanged(p0: Editable?) {

                }
            })
            // The Done action is consumed even when the name is blank, but the name is saved and
            // ACTION_IME_DONE reported only for non-empty trimmed text. Other actions return false
            // and go on to default handling.
            findViewById<EditText>(R.id.edtSubTaskName).setOnEditorActionListener { textView, actionId, keyEvent ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val content = findViewById<EditText>(R.id.edtSubTaskName).text.toString().trim()
                    if (content.isNotEmpty()) {
                        data?.taskName = content
                        consumer?.invoke(data, SubTaskActionEnum.ACTION_IME_DONE, position)
                    }
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
            // Delete pressed on an empty field removes the entity, found by looking it up in items
            // rather than by the bound position. Then all rows are redrawn and DELETE_TASK is sent
            // with the position captured at bind time. The key event is consumed whether or not
            // the item was found.
            findViewById<EditText>(R.id.edtSubTaskName).setOnKeyListener { view, keyCode, keyEvent ->
                if ((findViewById<EditText>(R.id.edtSubTaskName).text.isNullOrEmpty() && keyCode == KeyEvent.KEYCODE_DEL && keyEvent.action == KeyEvent.ACTION_DOWN)) {
                    if (items?.indexOf(data) != -1) {
                        items?.removeAt(items?.indexOf(data) ?: return@setOnKeyListener true)
                        notifyDataSetChanged()
                        consumer?.invoke(data, SubTaskActionEnum.DELETE_TASK, position)
                    }
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }
            // When the field loses focus, a non-empty trimmed name replaces taskName. Blank text
            // leaves the earlier name in place.
            findViewById<EditText>(R.id.edtSubTaskName).setOnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    if (findViewById<EditText>(R.id.edtSubTaskName).isFocusable) {
                        val content = findViewById<EditText>(R.id.edtSubTaskName).text.toString().trim()
                        if (content.isNotEmpty()) {
                            data?.taskName = content
                        }
                    }
                }
            }
            // Both the picker icon and the date text report CHOOSE_DUE_DATE after clearing focus,
            // so a pending name is saved first.
            findViewById<AppCompatImageView>(R.id.ivSelectDueDate).setOnClickListener {
                findViewById<EditText>(R.id.edtSubTaskName).clearFocus()
                consumer?.invoke(data, SubTaskActionEnum.CHOOSE_DUE_DATE, position)
            }
            findViewById<TextView>(R.id.tvSubTaskDate).setOnClickListener {
                findViewById<EditText>(R.id.edtSubTaskName).clearFocus()
                consumer?.invoke(data, SubTaskActionEnum.CHOOSE_DUE_DATE, position)
            }
            // The avatar click reports CHOOSE_IMPLEMENTER in the same way.
            findViewById<AvatarView>(R.id.avAvatar).setOnClickListener {
                findViewById<EditText>(R.id.edtSubTaskName).clearFocus()
                consumer?.invoke(data, SubTaskActionEnum.CHOOSE_IMPLEMENTER, position)
            }
            // TaskBusiness.setTextTimeColor styles the date text from data after its text and
            // visibility have been set above.
            TaskBusiness.setTextTimeColor(context, null, findViewById<TextView>(R.id.tvSubTaskDate), data, true, null)
        }
    }

}
