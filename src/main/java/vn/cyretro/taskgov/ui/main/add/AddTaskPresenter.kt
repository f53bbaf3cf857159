/*
 * Saves a new task and then each of its child tasks through TaskModel, and tells the view once the
 * whole chain has finished. saveTask resets the shared counters and parent reference, then creates
 * the parent. On success it hands the server's copy of the parent to setUpChildTasks, which links
 * every child to it and starts saveChildTasks. Children are created one at a time: each callback
 * advances taskChildCountSuccess and then either starts the next child or, on reaching
 * totalTaskChildCount, hides the loading dialog and calls createTaskDone with the stored parent.
 * All progress lives in these fields, so overlapping saveTask calls would share one set of
 * counters.
 */
package vn.cyretro.taskgov.ui.main.add

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.entity.files.FileModel
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.entity.task.TaskModel
import vn.cyretro.taskgov.utils.GovCommon

class AddTaskPresenter(view: IAddTaskContract.IAddTaskView, disposable: CompositeDisposable)
    : BasePresenter<IAddTaskContract.IAddTaskView, TaskModel>(view, disposable),
    IAddTaskContract.IAddTaskPresenter {

    override fun createModel(): TaskModel {
        // Builds the model on the presenter's apiService. Callers reach it through the nullable
        // model with safe calls, so nothing is sent when it is null.
        return TaskModel(apiService)
    }

    private var totalFileNeedUpload: Int = 0
    /**
     * Parent task returned by the server, kept so that the final child callback can report it.
     */
    private var mParentTask: TaskDetailEntity? = null
    /**
     * Number of children queued for this save, set from listTaskChildForAdd once the parent
     * exists.
     */
    private var totalTaskChildCount = 0
    /**
     * Index of the next child to create, and the number of child callbacks received so far. It
     * also grows when a child fails.
     */
    private var taskChildCountSuccess = 0
    /**
     * Xử lý lưu công việc gồm cả công việc con
     * @param taskItemLocal cv cha thêm mới
     */
    override fun saveTask(taskItemLocal: TaskDetailEntity, files: ArrayList<FileModel>?) {
        // Reset here so that a new save does not resume from the previous run's counters or
        // parent.
        totalTaskChildCount = 0
        taskChildCountSuccess = 0
        mParentTask = null
        view.showDialogLoading()
        // completion closes the dialog only when there are no children. With children, the dialog
        // stays open until the last child callback.
        model?.createTask(taskItem = taskItemLocal, completion = {
            if (taskItemLocal.listTaskChildForAdd.isNullOrEmpty()) {
                view.hideDialogLoading()
            }
        }, dataCallBack = { taskItem, error ->
            mParentTask = taskItem
            if (taskItemLocal.listTaskChildForAdd.isNullOrEmpty() || taskItem == null) {
                // If the parent comes back null, the child chain never starts, so the dialog is
                // closed here. With no children, completion closes it instead.
                if (taskItem == null) view.hideDialogLoading()
                view.createTaskDone(taskItem, error)
            } else {
                totalTaskChildCount = taskItemLocal.listTaskChildForAdd?.size ?: 0
                setUpChildTasks(taskItemLocal, taskItem)
            }
        })
    }

    /**
     * Thêm mới công việc con
     */
    private fun setUpChildTasks(taskItemLocal: TaskDetailEntity, taskItemServer: TaskDetailEntity) {
        try {
            // Gán cho tất cả task con field parentTask
            taskItemLocal.listTaskChildForAdd?.forEach { item ->
                item?.setParentTask(taskItemServer)
            }
            // listTaskChild now refers to the same list whose items just received their parent, so
            // saveChildTasks walks exactly those items.
            taskItemLocal.listTaskChild = taskItemLocal.listTaskChildForAdd
            saveChildTasks(taskItemLocal.listTaskChild ?: ArrayList())
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Lưu công việc con
     * @param listTaskChild danh sách công việc con
     */
    private fun saveChildTasks(listTaskChild: ArrayList<TaskDetailEntity>) {
        try {
            // Guards against indexing past the end. For example, with 3 children the callbacks at
            // counts 1 and 2 recurse, and at 3 the equality check below ends the chain.
            if (taskChildCountSuccess < listTaskChild.size) {
                view.showDialogLoading()
                // A null entry is sent as an empty TaskDetailEntity, so the count still advances
                // past it.
                model?.createTask(taskItem = listTaskChild[taskChildCountSuccess] ?: TaskDetailEntity(), completion = {

                }, dataCallBack = { _, error ->
                    taskChildCountSuccess++
                    if (taskChildCountSuccess == totalTaskChildCount) {
                        view.hideDialogLoading()
                        // Only the last child's error is passed on. Errors from earlier children
                        // are not reported.
                        view.createTaskDone(mParentTask, error)
                    } else {
                        // Tiếp tục lưu công việc con
                        saveChildTasks(listTaskChild)
                    }
                })
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

}
