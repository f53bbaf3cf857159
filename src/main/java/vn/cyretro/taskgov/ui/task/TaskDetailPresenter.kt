/*
 * Presenter for a task detail screen: it turns the view's requests into API calls and reports the
 * results back to the view. Most calls go through model?.async with an ICallbackResponse object,
 * whose onStart, onSuccess, onFail and onFinish overrides show or hide the loading dialog and pass
 * data or errors on. updateAssigner subscribes to an RxJava observable directly, and mention
 * lookups go through a CommentModel. getTaskDetail stores the loaded task, its parent and the
 * requested id in fields, and later calls such as createTask, sendTask, deleteTask, doneTask and
 * getMentionUsers read those fields, so a detail load is expected to come first. Most methods wrap
 * their request in try/catch and pass synchronous exceptions to GovCommon.handleException.
 */
package vn.cyretro.taskgov.ui.task

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import vn.cyretro.taskgov.GovApplication
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.model.BaseAppResponse
import vn.cyretro.taskgov.base.model.BaseListResponse
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.entity.comment.CommentModel
import vn.cyretro.taskgov.entity.comment.CustomParamGetMention
import vn.cyretro.taskgov.entity.comment.ParamDeleteComment
import vn.cyretro.taskgov.entity.comment.ParamGetComment
import vn.cyretro.taskgov.entity.comment.ParamGetLog
import vn.cyretro.taskgov.entity.comment.ParamGetMentionUser
import vn.cyretro.taskgov.entity.comment.TaskActivityLogEntity
import vn.cyretro.taskgov.entity.login.AuthorizedPersonEntity
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.entity.task.CommentEntity
import vn.cyretro.taskgov.entity.task.ReasonApprovalEntity
import vn.cyretro.taskgov.entity.task.RemindTask
import vn.cyretro.taskgov.entity.task.TaskApprovalEntity
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.entity.task.TaskDetailResponse
import vn.cyretro.taskgov.entity.task.TaskParent
import vn.cyretro.taskgov.entity.task.param.AssignTaskParam
import vn.cyretro.taskgov.entity.task.param.AssignerParam
import vn.cyretro.taskgov.entity.task.param.ReasonApprovalParam
import vn.cyretro.taskgov.entity.task.param.SaveTaskApprovalParam
import vn.cyretro.taskgov.entity.task.param.UpdateApprovalParam
import vn.cyretro.taskgov.entity.task.param.UpdateCombinationsParam
import vn.cyretro.taskgov.entity.task.param.UpdateRatingBarParam
import vn.cyretro.taskgov.enums.ModelSateEnum
import vn.cyretro.taskgov.utils.GovCommon

class TaskDetailPresenter(view: ITaskDetailContact.ITaskDetailView, disposable: CompositeDisposable) :
    BasePresenter<ITaskDetailContact.ITaskDetailView, BaseModel>(view, disposable),
    ITaskDetailContact.ITaskDetailPresenter {
    /**
     * Set only by getTaskDetail's success callback, from response.task, and null until then.
     * createTask reads its name and id, sendTask reports it to the view, and deleteTask and
     * doneTask take their task id from it.
     */
    var taskDetail: TaskDetailEntity? = null
    /**
     * Assigned in createModel and used only by getMentionUsers. If that method runs first, the
     * lateinit access throws, and its catch block passes the exception to
     * GovCommon.handleException.
     */
    private lateinit var commentModel: CommentModel
    /**
     * Recorded as the first step of getTaskDetail, before the request completes. It therefore
     * holds the requested id even when the load fails, and getMentionUsers sends it as the task
     * filter.
     */
    var taskID: Int? = null
    /**
     * Stored together with taskDetail when the detail loads. It is public, so the view can read it
     * once onSuccessDetailTask fires.
     */
    var taskParent: TaskParent? = null

    /**
     * createModel builds the returned BaseModel and also initialises commentModel, so the comment
     * model exists from that point on.
     */
    override fun createModel(): BaseModel {
        commentModel = CommentModel()
        return BaseModel()
    }

    /**
     * A null taskId is sent to the API as 0. The dialog is shown only when isShowLoading is true,
     * but hideDialogLoading is called on success and on both failure variants either way, so a
     * quiet reload such as the one from doneTask still calls it.
     */
    override fun getTaskDetail(taskId: Int?, isShowLoading: Boolean) {
        try {
            taskID = taskId
            model?.async(this, apiService.getTaskDetail(taskId ?: 0),
                object :
                    ICallbackResponse<TaskDetailResponse> {
                    override fun onStart() {
                        super.onStart()
                        if (isShowLoading)
                            view.showDialogLoading()
                    }

                    override fun onSuccess(response: TaskDetailResponse?) {
                        // The fields are set before the view is notified, so the view can read
                        // taskDetail and taskParent inside onSuccessDetailTask. A null response
                        // resets both fields to null and passes null to the view.
                        taskDetail = response?.task
                        taskParent = response?.taskParent
                        view.onSuccessDetailTask(response?.task)
                        view.hideDialogLoading()
                    }

                    override fun onFail(code: Int) {
                        // This integer-code failure variant only runs the default handling and
                        // hides the dialog. It does not call onErrorDetailTask the way the string
                        // variant below does.
                        super.onFail(code)
                        view.hideDialogLoading()
                    }

                    override fun onFail(error: String?) {
                        view.onErrorDetailTask(error)
                        view.hideDialogLoading()
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun assignListChildTask(param: AssignTaskParam) {
        try {
            // The dialog is shown synchronously before the request starts. It can then be hidden
            // twice for one request, once in onSuccess or onFail and again in onFinish.
            view.showDialogLoading()
            model?.async(this, apiService.assignListChildTask(param), object : ICallbackResponse<Any> {
                override fun onFinish() {
                    super.onFinish()
                    view.hideDialogLoading()
                }

                override fun onSuccess(response: Any?) {
                    view.hideDialogLoading()
                    view.onSendListChildSuccess()
                }

                // On failure the dialog is hidden and nothing else is reported to the view.
                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                }
            })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * cập nhật phối hợp xử lý
     */
    override fun updateCombination(param: UpdateCombinationsParam) {
        try {
            model?.async(this, apiService.updateCombination(param), object : ICallbackResponse<ArrayList<Int>> {
                override fun onSuccess(response: ArrayList<Int>?) {
                    // The list of ints from the server is passed to the view unchanged, or null if
                    // the response body was null.
                    view.onSuccessCombination(response)
                }


                override fun onFail(error: String?) {

                }
            })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * get log theo task id
     */
    override fun getTaskLogByTaskID(body: ParamGetLog) {
        try {
            model?.async(this, apiService.getLogTask(body),
                object : ICallbackResponse<BaseListResponse<TaskActivityLogEntity>> {
                    override fun onSuccess(response: BaseListResponse<TaskActivityLogEntity>?) {
                        // The log endpoint's list is read from response.data. getTaskComment reads
                        // the same response type from pageData instead, so the two endpoints fill
                        // different fields.
                        view.getLogTaskSuccess(response?.data)
                    }

                    override fun onFail(error: String?) {
                        view.onErrorLoadActivity()
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        view.onErrorLoadActivity()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.onErrorLoadActivity()

                    }

                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    /**
     * get comment theo task id
     */
    override fun getTaskComment(body: ParamGetComment) {
        try {
            model?.async(this, apiService.getComments(body),
                object : ICallbackResponse<BaseListResponse<TaskActivityLogEntity>> {
                    override fun onSuccess(response: BaseListResponse<TaskActivityLogEntity>?) {
                        // Comments come back as TaskActivityLogEntity items and are read from
                        // pageData, not data. They go to getLogSuccess rather than
                        // getLogTaskSuccess.
                        view.getLogSuccess(response?.pageData)
                    }

                    override fun onFail(error: String?) {
                        view.onErrorLoadActivity()
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        view.onErrorLoadActivity()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.onErrorLoadActivity()
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun createTask(taskItem: TaskDetailEntity) {
        try {
            // createTask changes the caller's taskItem in place. It first fills in the defaults,
            // then sets the parent name and id from the loaded taskDetail, so the new task is
            // saved as a child of the current task. If no detail has loaded yet, both parent
            // fields become null.
            taskItem.createDefaultTask(taskItem)
            taskItem.parentName = this.taskDetail?.taskName
            taskItem.parentID = this.taskDetail?.taskID
            model?.async(this, apiService.saveTask(taskItem), object : ICallbackResponse<TaskDetailEntity> {
                override fun onSuccess(response: TaskDetailEntity?) {
                    view.onSaveTaskSuccess(response)
                }

                override fun onFail(error: String?) {
                    view.onError(error)
                }
            })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Lấy danh sách user để phục vụ nhắc tên
     */
    override fun getMentionUsers(
        keyWord: String,
        itemLoaded: Int,
        userID: String,
        isRefresh: Boolean,
        listTemp: ArrayList<EmployeeEntity>?
    ) {
        try {
            // The request is limited to the current taskID and asks for up to 1000 users in one
            // page. The keyword and exclusion filtering is then done locally by validateList, not
            // on the server.
            val user = ParamGetMentionUser().apply {
                customParam = CustomParamGetMention(taskID = taskID)
                pageSize = 1000
            }
            commentModel.getMentionUsers(
                compositeDisposable,
                user,
                complete = {
                    val keyWordTemp = keyWord.lowercase(Locale.getDefault())
                    view.getMentionUsersDone(validateList(it, listTemp, keyWordTemp), isRefresh)
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * validate list để loại bỏ các user đã tồn tại trong list và lọc theo từ khóa
     */
    private fun validateList(
        listMentionUser: ArrayList<EmployeeEntity>?,
        listTemp: ArrayList<EmployeeEntity>?,
        keyWord: String
    ): ArrayList<EmployeeEntity>? {
        // Filtering runs when the keyword is non-empty, or when both lists are non-empty.
        // Otherwise the fetched list is returned as it is, which may be null or empty. When
        // filtering does run, the result is always a new list, possibly empty.
        if ((!listMentionUser.isNullOrEmpty() && !listTemp.isNullOrEmpty()) || keyWord.isNotEmpty()) {
            val list = arrayListOf<EmployeeEntity>()
            listMentionUser?.forEach {
                run {
                    // Users already present in listTemp are skipped. The match is on userID only,
                    // so two entries with different ids but the same name both survive.
                    val isContain = (listTemp ?: arrayListOf()).any { user -> user.userID == it.userID }
                    if (!isContain) {
                        val fullName = it.fullName?.lowercase(Locale.getDefault())
                        val email = it.email?.lowercase(Locale.getDefault())
                        // A user is kept if the keyword is a substring of either the lowercased
                        // full name or the email. Example with keyword "an", listTemp holding user
                        // 5, and candidates 5 "Anna", 7 "Banana" and 9 "Kiwi": user 5 is excluded
                        // by id, 7 matches because "banana" contains "an", and 9 does not match,
                        // so the result is [7]. With an empty keyword, every user with a non-null
                        // name or email passes. A user whose name and email are both null is
                        // dropped.
                        if (fullName?.contains(keyWord) == true || email?.contains(keyWord) == true)
                            list.add(it)
                    }
                }
            }
            return list
        }
        return listMentionUser
    }

    /**
     * Gửi Comment
     */
    override fun comment(x: TaskActivityLogEntity, state: Int) {
        try {
            // The entity's own state field is copied into the request. The separate state argument
            // is not sent to the server; it is only handed back to the view in
            // onSuccessSaveComment.
            val item = CommentEntity(
                x.taskCommentID,
                x.taskID,
                x.commentContent,
                x.parentCommentID,
                x.userID,
                x.commentTime,
                x.fullName,
                listTagUsers = x.listTagUsers,
                attachments = x.attachments,
                listAttachment = x.listAttachment,
                state = x.state
            )
            model?.async(this, apiService.taskSaveComment(item),
                object : ICallbackResponse<TaskActivityLogEntity> {
                    override fun onSuccess(response: TaskActivityLogEntity?) {
                        // The attachments passed back to the view come from the submitted entity
                        // x, not from the server response.
                        view.onSuccessSaveComment(response, state, x.attachments)
                    }

                    override fun onFail(error: String?) {
                        view.onError(error)
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun sendTask(taskItem: TaskDetailEntity, isChildTask: Boolean?) {
        try {
            view.showDialogLoading()
            // Only taskItem's id is sent, with null turned into 0.
            model?.async(this, apiService.sendTask(taskItem.taskID ?: 0), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    view.hideDialogLoading()
                    // Success reports the stored taskDetail, not the taskItem that was sent. If no
                    // detail is loaded, onSuccessSendTask is not called at all and only the dialog
                    // is hidden. A null isChildTask is treated as false.
                    taskDetail?.let { view.onSuccessSendTask(it, isChildTask ?: false) }
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                    view.onFailSendTask(error)
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideDialogLoading()
                }
            })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun deleteTask() {
        try {
            // The id comes from the loaded taskDetail and is passed to the API even when it is
            // null. The dialog is shown in onStart rather than before the call.
            model?.async(this, apiService.deleteTask(taskDetail?.taskID), object : ICallbackResponse<Any> {
                override fun onStart() {
                    super.onStart()
                    view.showDialogLoading()
                }

                override fun onSuccess(response: Any?) {
                    view.hideDialogLoading()
                    view.onSuccessDeleteTask()
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                    view.onError(error)
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideDialogLoading()
                }
            })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun doneTask() {
        try {
            model?.async(
                this,
                apiService.doneTask(taskDetail?.taskID),
                object :
                    ICallbackResponse<Any> {
                    override fun onSuccess(response: Any?) {
                        // On success the detail is reloaded without the loading dialog, so the
                        // view is refreshed through onSuccessDetailTask. A failure is passed
                        // to onError.
                        getTaskDetail(taskDetail?.taskID, false)
                    }

                    override fun onFail(error: String?) {
                        view.onError(error)
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * xóa comment
     */
    override fun deleteComment(log: TaskActivityLogEntity?) {
        // The delete request is a one-element list whose entry carries ModelSateEnum.Delete.code
        // as its state, together with the comment's id, task id and content. Every field is taken
        // through a null-safe call, so a null log sends a list holding one all-null entry apart
        // from the state code.
        model?.async(this, apiService.taskDeleteComment(
            arrayListOf(
                ParamDeleteComment(
                    log?.taskCommentID,
                    log?.taskID,
                    ModelSateEnum.Delete.code,
                    log?.commentContent
                )
            )
        ), object : ICallbackResponse<Any> {
            override fun onSuccess(response: Any?) {
                view.onSuccessDeleteComment()
            }

            override fun onFail(error: String?) {
                // The server's error text is ignored, and the view always gets the generic
                // ApplicationError string.
                view.showToastError(mContext.getString(R.string.ApplicationError))
            }
        })
    }

    /**
     * gửi nhắc việc
     */
    override fun setTaskReminder(body: RemindTask?) {
        try {
            // The nullable reminder body is passed straight to the API. Success and failure each
            // map to their own view callback with no payload or message.
            model?.async(this, apiService.taskReminder(body), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    view.onSuccessTaskReminder()
                }

                override fun onFail(error: String?) {
                    view.onFailTaskReminder()
                }
            })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * cập nhật đánh giá
     */
    override fun updateRating(param: UpdateRatingBarParam) {
        try {
            // A successful update only calls onSuccessRating. The presenter keeps no rating state
            // itself.
            model?.async(this, apiService.updateRating(param), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    view.onSuccessRating()
                }

                override fun onFail(error: String?) {

                }
            })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * cập nhật chuyên viên
     */
    override fun updateAssigner(param: AssignerParam, authorizedPersonEntity: AuthorizedPersonEntity?) {
        try {
            // This request bypasses model.async and subscribes to the observable itself.
            // subscribeOn puts the network call on the io scheduler and observeOn delivers
            // callbacks on the main thread, whatever order the two operators are written in.
            apiService.updateAssigner(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<Any>> {
                    override fun onSubscribe(d: Disposable) {
                        // Adding the Disposable to compositeDisposable ties the request to the
                        // presenter's lifetime. The loading dialog appears here, at subscription
                        // time.
                        compositeDisposable.add(d)
                        view.showDialogLoading()
                    }

                    override fun onNext(t: BaseAppResponse<Any>) {
                        // A response can arrive without a transport error and still be a failure,
                        // so the success flag decides which path runs. On failure, the server's
                        // userMessage is shown through onError.
                        if (t.success) {
                            view.onSuccessAssigner(t, authorizedPersonEntity)
                            view.hideDialogLoading()
                        } else {
                            view.onError(t.userMessage)
                            view.hideDialogLoading()
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Transport or parsing errors are replaced by the generic ApplicationError
                        // string, so the throwable's own message never reaches the view.
                        view.onError(GovApplication.mInstance.getString(R.string.ApplicationError))
                        view.hideDialogLoading()
                    }

                    // onComplete hides the dialog again after onNext has already hidden it, so
                    // hideDialogLoading runs twice on the normal path.
                    override fun onComplete() {
                        view.hideDialogLoading()
                    }
                })

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * lý do trả về
     */
    override fun reasonApproval(param: ReasonApprovalParam) {
        try {
            // The dialog is shown in onStart. It is hidden before the reasons list, which may be
            // null, is handed to the view, and then hidden again in onFinish.
            model?.async(this, apiService.reasonApproval(param),
                object : ICallbackResponse<ArrayList<ReasonApprovalEntity>> {
                    override fun onSuccess(response: ArrayList<ReasonApprovalEntity>?) {
                        view.hideDialogLoading()
                        view.onSuccessReasonApproval(response)
                    }

                    override fun onStart() {
                        super.onStart()
                        view.showDialogLoading()
                    }

                    override fun onFail(error: String?) {
                        view.hideDialogLoading()
                        view.onError(error)
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * tạo task cho bước phê duyệt
     */
    override fun saveTaskApproval(param: SaveTaskApprovalParam) {
        try {
            // The same dialog pattern as reasonApproval is used here. On success the view is
            // notified before the dialog is hidden, and the created approval entity is passed
            // through as it arrived.
            model?.async(this, apiService.saveTaskApproval(param),
                object : ICallbackResponse<TaskApprovalEntity> {
                    override fun onSuccess(response: TaskApprovalEntity?) {
                        view.onSuccessCreateApproval(response)
                        view.hideDialogLoading()
                    }

                    override fun onStart() {
                        super.onStart()
                        view.showDialogLoading()
                    }

                    override fun onFail(error: String?) {
                        view.onError(error)
                        view.hideDialogLoading()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * update task cho bước phê duyệt
     */
    override fun updateApprovalTask(param: UpdateApprovalParam) {
        try {
            // Approval updates carry no result data, so success only calls
            // onSuccessUpdateApproval. Failures pass the server's error text to onError.
            model?.async(this, apiService.updateApprovalTask(param),
                object : ICallbackResponse<Any> {
                    override fun onSuccess(response: Any?) {
                        view.onSuccessUpdateApproval()
                        view.hideDialogLoading()
                    }

                    override fun onStart() {
                        super.onStart()
                        view.showDialogLoading()
                    }

                    override fun onFail(error: String?) {
                        view.onError(error)
                        view.hideDialogLoading()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    /**
     * thu hồi phê duyệt
     */
    override fun revokeApprovalTask(taskId: Int?) {
        try {
            // A null taskId is sent as 0, as in getTaskDetail. Unlike deleteTask and doneTask,
            // this method takes the id as a parameter instead of reading taskDetail.
            model?.async(this, apiService.revokeApprovalTask(taskId ?: 0),
                object : ICallbackResponse<Any> {
                    override fun onSuccess(response: Any?) {
                        view.onSuccessRevokeApproval()
                        view.hideDialogLoading()
                    }

                    override fun onStart() {
                        super.onStart()
                        view.showDialogLoading()
                    }

                    override fun onFail(error: String?) {
                        view.onError(error)
                        view.hideDialogLoading()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.hideDialogLoading()
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
