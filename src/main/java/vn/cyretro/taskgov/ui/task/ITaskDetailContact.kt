/*
 * Declares the task detail contract. ITaskDetailPresenter, an IBasePresenter, lists the operations
 * the screen can request: loading, creating, sending and deleting tasks, approvals, rating,
 * comments, mentions, reminders and combinations. ITaskDetailView, an IBaseView, lists the
 * callbacks through which results and failures come back. No state or behaviour lives here, so
 * each implementing class must supply every member. Some flags appear on both sides, such as
 * isChildTask on sendTask and onSuccessSendTask, isRefreshData on getMentionUsers and
 * getMentionUsersDone, and authorizedPersonEntity on updateAssigner and onSuccessAssigner. This
 * lets a result be reported with the context it was requested with.
 */
package vn.cyretro.taskgov.ui.task

import java.util.ArrayList
import vn.cyretro.taskgov.base.model.BaseAppResponse
import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.comment.ParamGetComment
import vn.cyretro.taskgov.entity.comment.ParamGetLog
import vn.cyretro.taskgov.entity.comment.TaskActivityLogEntity
import vn.cyretro.taskgov.entity.login.AuthorizedPersonEntity
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.entity.task.ReasonApprovalEntity
import vn.cyretro.taskgov.entity.task.RemindTask
import vn.cyretro.taskgov.entity.task.TaskApprovalEntity
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.entity.task.param.AssignTaskParam
import vn.cyretro.taskgov.entity.task.param.AssignerParam
import vn.cyretro.taskgov.entity.task.param.ReasonApprovalParam
import vn.cyretro.taskgov.entity.task.param.SaveTaskApprovalParam
import vn.cyretro.taskgov.entity.task.param.UpdateApprovalParam
import vn.cyretro.taskgov.entity.task.param.UpdateCombinationsParam
import vn.cyretro.taskgov.entity.task.param.UpdateRatingBarParam

interface ITaskDetailContact {
    interface ITaskDetailView : IBaseView {
        fun onSuccessDetailTask(
            entity: TaskDetailEntity?
        )

        fun onErrorDetailTask(error: String?)
        fun onError(error: String?)
        fun onSuccessCreateApproval(
            response: TaskApprovalEntity?
        )

        fun onSuccessRevokeApproval()
        fun onSuccessUpdateApproval()
        fun onSuccessReasonApproval(response: ArrayList<ReasonApprovalEntity>?)
        fun getLogTaskSuccess(data: ArrayList<TaskActivityLogEntity>?)
        fun getLogSuccess(data: ArrayList<TaskActivityLogEntity>?)
        fun onErrorLoadActivity()
        /**
         * commentEntity defaults to null, so a caller can report an outcome without an entity.
         * isChildComment marks whether a child comment was involved.
         */
        fun commentDone(isSuccess: Boolean, isChildComment: Boolean, commentEntity: TaskActivityLogEntity? = null)
        fun onSaveTaskSuccess(itemResponse: TaskDetailEntity?)
        /**
         * state is an Int, the same type comment(commentEntity, state) takes on the presenter
         * side.
         */
        fun onSuccessSaveComment(
            logEntity: TaskActivityLogEntity?,
            state: Int,
            attachment: String?
        )

        fun getMentionUsersDone(listMentions: ArrayList<EmployeeEntity>?, isRefreshData: Boolean)
        fun onSuccessDeleteTask()
        fun onFailSendTask(error: String?)
        fun onSendListChildSuccess()
        /**
         * The flag is a non-null Boolean here but Boolean? on sendTask, so a null passed to the
         * presenter must be turned into true or false before this callback is called.
         */
        fun onSuccessSendTask(taskDetailEntity: TaskDetailEntity, isChildTask: Boolean = false)
        fun onSuccessRating()
        fun onFailTaskReminder()
        fun onSuccessTaskReminder()
        fun onSuccessDeleteComment()
        /**
         * Kotlin overrides inherit these interface defaults and may not redeclare them. A call
         * through the interface that omits authorizedPersonEntity therefore passes null.
         */
        fun onSuccessAssigner(response: BaseAppResponse<Any>, authorizedPersonEntity: AuthorizedPersonEntity? = null)
        fun onSuccessCombination(response: ArrayList<Int>?)
    }

    interface ITaskDetailPresenter : IBasePresenter {
        fun getTaskDetail(taskId: Int?, isShowLoading: Boolean)
        fun createTask(taskItem: TaskDetailEntity)
        fun sendTask(taskDetailEntity: TaskDetailEntity, isChildTask: Boolean? = false)
        fun revokeApprovalTask(taskId: Int?)
        fun updateAssigner(param: AssignerParam, authorizedPersonEntity: AuthorizedPersonEntity? = null)
        fun updateRating(param: UpdateRatingBarParam)
        fun getTaskLogByTaskID(body: ParamGetLog)
        fun comment(commentEntity: TaskActivityLogEntity, state: Int)
        fun getTaskComment(body: ParamGetComment)

        /**
         * listTemp is nullable, so implementations must cope with no list being passed.
         */
        fun getMentionUsers(
            keyWord: String,
            itemLoaded: Int,
            userID: String,
            isRefreshData: Boolean,
            listTemp: ArrayList<EmployeeEntity>?
        )
        /**
         * deleteTask and doneTask take no task argument, so the implementing presenter has to know
         * the current task already.
         */
        fun deleteTask()

        fun updateApprovalTask(param: UpdateApprovalParam)
        fun reasonApproval(param: ReasonApprovalParam)
        fun doneTask()

        fun saveTaskApproval(param: SaveTaskApprovalParam)
        fun assignListChildTask(param: AssignTaskParam)
        fun setTaskReminder(body: RemindTask?)
        fun deleteComment(log: TaskActivityLogEntity?)
        fun updateCombination(param: UpdateCombinationsParam)
    }
}
