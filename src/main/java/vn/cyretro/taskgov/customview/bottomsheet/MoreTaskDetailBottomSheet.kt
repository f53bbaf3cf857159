/*
 * Shows the task detail's extra actions as a bottom sheet: forward, reminder, clone, proportion
 * and delete, filtered by permission, draft status and whether the task is a child. onViewCreated
 * fills items from getDataMore and binds them with a MoreTaskViewHolder that reports two kinds of
 * event. A plain selection goes to selectItemConsumer and then closes the sheet. A toggle goes
 * through processClickMore to changeReminderConsumer. Both consumers are optional and are read
 * only when a tap happens.
 */
package vn.cyretro.taskgov.customview.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.business.PermissionBusiness
import vn.cyretro.taskgov.entity.MoreModel
import vn.cyretro.taskgov.entity.task.ERemindType
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.enums.TaskStatusCode
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.viewholder.task.MoreTaskViewHolder

/**
 * isChildTask alone decides whether the proportion entry appears. taskItem drives the forward
 * permission check, the draft check and the reminder's initial checked state.
 */
class MoreTaskDetailBottomSheet(
    private val taskItem: TaskDetailEntity? = null,
    private val isChildTask: Boolean = false,
    private val selectItemConsumer: ((item: MoreModel) -> Unit)? = null,
    private val changeReminderConsumer: ((item: MoreModel, checked: Boolean) -> Unit)? = null,
) : BottomSheetDialogFragment() {

    private val adapter = MultiTypeAdapter()

    /**
     * danh sách item
     */
    private var items = ArrayList<MoreModel>()

    /**
     * khởi tạo dữ liệu
     */
    private fun getDataMore(): ArrayList<MoreModel> {
        // Entries are added in display order. For example, a non-draft child task without forward
        // permission yields four rows: reminder, clone, proportion, delete. A draft top-level task
        // without it yields only clone and delete.
        val list = arrayListOf<MoreModel>()
        //chuyển tiếp
        if (taskItem?.let { PermissionBusiness.hasForwardTask(it) } == true) {
            list.add(
                MoreModel(
                    R.drawable.ic_chuyentiepcongviec,
                    getString(R.string.forward),
                    EMoreTask.FORWARD.value,
                    false
                )
            )
        }
        // Không hiển thị nút nhắc nhở với công việc dự thảo
        val isDraft = taskItem?.status == TaskStatusCode.Draft.code
        // nhắc nhở
        if (!isDraft) {
            // The last argument marks the reminder as on only when the task has a remindTask whose
            // reminderType differs from ERemindType.NONE.code. A null task or remindTask leaves it
            // off.
            list.add(
                MoreModel(
                    R.drawable.ic_notification,
                    getString(R.string.reminder),
                    EMoreTask.REMINDER.value,
                    taskItem?.remindTask?.let { it.reminderType != ERemindType.NONE.code } == true
                )
            )
        }
        // Nhân bản
        list.add(
            MoreModel(
                R.drawable.ic_clone,
                getString(R.string.clone),
                EMoreTask.CLONE.value,
                false
            )
        )

        // xem nếu là việc con thì show tỷ trọng công việc
        if (isChildTask) {
            list.add(
                MoreModel(
                    R.drawable.ic_icon,
                    getString(R.string.child_task_proportion),
                    EMoreTask.PROPORTION.value,
                    false
                )
            )
        }
        // Xóa
        list.add(
            MoreModel(
                R.drawable.ic_delete,
                getString(R.string.delete),
                EMoreTask.DELETE.value,
                false
            )
        )
        return list
    }


    /**
     * odn click item
     */
    private fun processClickMore(it: MoreModel, check: Boolean) {
        try {
            // Every toggle event reaches changeReminderConsumer first, whatever the item ID.
            changeReminderConsumer?.invoke(it, check)
            // The sheet stays open only when the reminder entry is switched off, so check=false on
            // REMINDER keeps it visible. Any other ID, or the reminder switched on, closes it.
            if (it.ID != EMoreTask.REMINDER.value || check) {
                dismissAllowingStateLoss()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(context)
            .inflate(R.layout.bottom_sheet_more_task_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            items.addAll(getDataMore())
            requireView().findViewById<RecyclerView>(R.id.rvData).apply {
                layoutManager = LinearLayoutManager(this@MoreTaskDetailBottomSheet.context)
            }
            adapter.register(
                MoreModel::class.java,
                MoreTaskViewHolder(context!!,
                    {
                        selectItemConsumer?.invoke(it)
                        dismissAllowingStateLoss()
                    },
                    { more, check ->
                        processClickMore(more, check)
                    }
                )
            )
            adapter.items = items
            requireView().findViewById<RecyclerView>(R.id.rvData).adapter = adapter
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
