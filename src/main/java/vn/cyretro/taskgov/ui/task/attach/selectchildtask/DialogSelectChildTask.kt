/*
 * Shows a dialog that lists a task's child tasks so the user can tick several and confirm them. On
 * start it marks as selected each child whose taskID matches one in currentSelect, copies the
 * children into items, and shows the non-null ones through ChildTaskSelectInDialogViewHolder. The
 * adapter holds the same entity objects, so row taps change isSelected on the entities that items
 * refers to. A non-empty selection goes to consumer and closes the dialog, while an empty one
 * shows an error toast and keeps the dialog open.
 */
package vn.cyretro.taskgov.ui.task.attach.selectchildtask

import android.content.DialogInterface
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseDialogFragment
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.utils.GovCommon

class DialogSelectChildTask(
    private val taskDetailEntity: TaskDetailEntity? = null,
    private val currentSelect: ArrayList<TaskDetailEntity> = arrayListOf(),
    val consumer: ((ArrayList<TaskDetailEntity>) -> Unit)? = null
) : BaseDialogFragment() {

    override fun getLayoutId() = R.layout.dialog_select_child_task

    /**
     * The width is the screen width less the avatar_medium dimension in pixels.
     */
    override fun getLayoutWidth() = GovCommon.getScreenWidth(mActivity) - resources.getDimensionPixelOffset(R.dimen.avatar_medium)

    private val adapter = MultiTypeAdapter()

    private var items = ArrayList<TaskDetailEntity>()
    override fun initView(view: View) {
        try {
            //update lại trạng thái select của trong danh sách nhiệm vụ con được chọn từ list
            if (currentSelect.isNotEmpty()) {
                // Only taskIDs from currentSelect are used. The entities marked are the ones in
                // listTaskChild, and nothing here unmarks them, so an isSelected already true
                // stays true.
                for (taskSelected in currentSelect) {
                    taskDetailEntity?.listTaskChild?.forEach {
                        if (taskSelected.taskID == it?.taskID && it != null) {
                            it.isSelected = true
                        }
                    }
                }
            }
            // A null taskDetailEntity or child list leaves the dialog empty.
            items.addAll(taskDetailEntity?.listTaskChild ?: arrayListOf())
            requireView().findViewById<RecyclerView>(R.id.rvData).run {
                this.layoutManager = LinearLayoutManager(this@DialogSelectChildTask.context)
                this@DialogSelectChildTask.adapter.register(
                    TaskDetailEntity::class.java,
                    ChildTaskSelectInDialogViewHolder(this@DialogSelectChildTask.context!!)
                )
                // filterNotNull builds a new list but keeps the same entity objects, so row taps
                // update the entities that Accept later reads from items.
                this@DialogSelectChildTask.adapter.items = items.filterNotNull()
                this.adapter = this@DialogSelectChildTask.adapter
            }
            requireView().findViewById<AppCompatImageView>(R.id.ivCancel).setOnClickListener { dismiss() }
            requireView().findViewById<AppCompatTextView>(R.id.btnAccept).setOnClickListener {
                GovCommon.disableView(it)
                var listSelection = arrayListOf<TaskDetailEntity>()
                // items may hold nulls, hence the safe call. The loop runs in list order, so the
                // result keeps the children's order.
                for (item in items) {
                    if (item?.isSelected == true) {
                        listSelection.add(item)
                    }
                }
                // With nothing ticked, consumer is not called and the dialog stays open.
                if (listSelection.size > 0) {
                    consumer?.invoke(listSelection)
                    dismiss()
                } else {
                    showToastError(getString(R.string.nothing_task_child_select))
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
