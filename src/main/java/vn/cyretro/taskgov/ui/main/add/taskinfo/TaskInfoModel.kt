/*
 * Sends a task detail entity to the API's saveTask call through the inherited async helper and
 * answers through two caller lambdas. dataCallBack gets either the returned entity or an error
 * string, and completion runs when the call finishes. Thrown errors go to GovCommon along with a
 * retry that repeats the same save.
 */
package vn.cyretro.taskgov.ui.main.add.taskinfo

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.service.IApiService
import vn.cyretro.taskgov.utils.GovCommon

/**
 * TaskInfoModel
 */
class TaskInfoModel(
    private val apiService: IApiService,
    private val compositeDisposable: CompositeDisposable
) : BaseModel() {

    /**
     * Lưu tạm mục tin công việc
     */
    fun saveTaskExcerpt(
        taskItem: TaskDetailEntity,
        completion: (() -> Unit),
        dataCallBack: ((TaskDetailEntity?, String?) -> Unit)
    ) {
        // If setting up the call throws, the catch still sends (null, null) and calls completion,
        // so a caller waiting on completion is not left hanging.
        try {
            async(compositeDisposable, apiService.saveTask(taskItem), object :
                ICallbackResponse<TaskDetailEntity> {
                override fun onStart() {
                    super.onStart()
                }

                override fun onSuccess(response: TaskDetailEntity?) {
                    dataCallBack(response, null)
                }

                override fun onFail(error: String?) {
                    dataCallBack(null, error)
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    // The caller gets (null, null) first, and the retry lambda re-enters
                    // saveTaskExcerpt with the same three arguments.
                    dataCallBack(null, null)
                    GovCommon.handleError(throwable) {
                        saveTaskExcerpt(taskItem, completion, dataCallBack)
                    }
                }

                override fun onErrorNetwork() {
                    super.onErrorNetwork()
                }

                override fun onFail(i: Int) {
                    super.onFail(i)
                }

                override fun onFinish() {
                    completion()
                }

            })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
            dataCallBack(null, null)
            completion()
        }
    }
}
