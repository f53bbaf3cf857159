/*
 * Validates the attach-file selection, then sends either a share request for one existing file or
 * a batch save of file records, and reports the outcome to the view. Both paths first join the
 * selected task ids and coordinator ids into semicolon-separated strings. The view's loading
 * dialog is shown just before each request and hidden in the callback's onError and onFinish. If
 * an exception is thrown while the parameters are built, it goes to GovCommon.handleException and
 * the view gets no result callback.
 */
package vn.cyretro.taskgov.ui.task.attach

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.entity.files.FileModel
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.entity.task.ObjectFileConfig
import vn.cyretro.taskgov.entity.task.SaveListFileParam
import vn.cyretro.taskgov.entity.task.ShareFileParam
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.enums.ModelSateEnum
import vn.cyretro.taskgov.service.ServiceRetrofit
import vn.cyretro.taskgov.utils.GovCommon

class FileAttachPresenter(view: IFileAttachContract.IFileAttachView,
                          disposable: CompositeDisposable)
    : BasePresenter<IFileAttachContract.IFileAttachView,BaseModel>(view, disposable),
    IFileAttachContract.IFileAttachPresenter{
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun saveListFile(
        isUseForAllChild: Boolean,
        taskID: Int,
        listTaskItem: ArrayList<TaskDetailEntity>?,
        listCoordinator: ArrayList<EmployeeEntity>?,
        listItems: ArrayList<FileModel>?,
        isShareFile: Boolean
    ) {
        try {
            // A null or empty file list ends the call with notFileSelected, and no request is
            // sent.
            if (listItems.isNullOrEmpty()) {
                view.notFileSelected()
                return
            }

            // A task with a null taskID counts as 0; for example, tasks 5, null and 9 give
            // "5;0;9;", which becomes "5;0;9" below.
            var listTaskID = if (!listTaskItem.isNullOrEmpty()) {
                //lây list cong viec tu hop task
                listTaskItem.joinToString("") {
                    (it.taskID ?: 0).toString() + ";"
                }
            } else ""

            // Removes the trailing separator left by joinToString. The check skips this step when
            // no tasks were given.
            if (listTaskID.isNotEmpty())
                listTaskID = listTaskID.dropLast(1)

            // A null userID adds an empty slot; for example, users "a", null and "c" give "a;;c;",
            // which is trimmed to "a;;c".
            var coordinatorID =
                if (listCoordinator.isNullOrEmpty()) ""
                else {
                    //list ID dong phoi
                    listCoordinator.joinToString("") {
                        (it.userID ?: "") + ";"
                    }
                }
            if (coordinatorID.isNotEmpty())
                coordinatorID = coordinatorID.dropLast(1)

            // Only the first selected file is shared; any other selected files are not used on
            // this path.
            if (isShareFile) {
                // Sharing needs at least one target task unless the file applies to all child
                // tasks.
                if (listTaskID.isEmpty() && !isUseForAllChild) {
                    view.notSelectTaskForUse()
                    return
                }
                // chi lay 1 phan tu file dau tien
                val item = listItems[0]
                //param gọi ham
                val param = ShareFileParam(
                    item?.fileId ?: "",
                    listTaskID,
                    isUseForAllChild,
                    coordinatorID,
                    taskID
                )
                //call api share file
                view.showDialogLoading()
                model?.async(
                    this,
                    ServiceRetrofit.newInstance().shareFile(param),
                    object : ICallbackResponse<Any> {
                        override fun onSuccess(response: Any?) {
                            view.uploadFileSuccess()
                        }

                        override fun onFail(error: String?) {
                            view.uploadFileFailed()
                        }

                        // The loading dialog is hidden here and in onFinish, not in onSuccess or
                        // onFail.
                        override fun onError(throwable: Throwable) {
                            super.onError(throwable)
                            view.hideDialogLoading()
                        }

                        override fun onFinish() {
                            super.onFinish()
                            view.hideDialogLoading()
                        }
                    }
                )
            } else {
                val listSaveParam = arrayListOf<SaveListFileParam>()
                // When the file applies to all child tasks, the task list is cleared, so the
                // config carries only the flag.
                listTaskID = if (!isUseForAllChild) listTaskID else ""
                for (item in listItems) {

                    // Items without a fileId are skipped, and the record fields are read from
                    // saveFileObject. If every item lacks a fileId, an empty list is still sent.
                    if (!item?.fileId.isNullOrEmpty()) {
                        val obj = ObjectFileConfig(listTaskID, isUseForAllChild)
                        // Every record gets the same config, coordinator string and Insert state
                        // code, and taskID is passed in two positions.
                        val saveFileParam = SaveListFileParam(
                            obj,
                            item?.saveFileObject?.fileID,
                            item?.saveFileObject?.fileName,
                            item?.saveFileObject?.fileSize,
                            item?.saveFileObject?.fileType,
                            1,
                            taskID,
                            taskID,
                            ModelSateEnum.Insert.code,
                            coordinatorID,
                            item?.saveFileObject?.fullName,
                            item?.saveFileObject?.modifiedDate
                        )
                        listSaveParam.add(saveFileParam)
                    }
                }
                view.showDialogLoading()
                model?.async(
                    this,
                    ServiceRetrofit.newInstance().saveListFile(listSaveParam),
                    object : ICallbackResponse<ArrayList<Int>> {
                        override fun onSuccess(response: ArrayList<Int>?) {
                            view.uploadFileSuccess()
                        }

                        override fun onFail(error: String?) {
                            view.uploadFileFailed()
                        }

                        override fun onError(throwable: Throwable) {
                            super.onError(throwable)
                            view.hideDialogLoading()
                        }

                        override fun onFinish() {
                            super.onFinish()
                            view.hideDialogLoading()
                        }
                    }
                )
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
