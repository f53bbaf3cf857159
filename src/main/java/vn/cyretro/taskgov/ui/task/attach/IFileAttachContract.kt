/*
 * Defines the contract between the attach-file screen and its presenter. The screen calls
 * saveListFile with its selections, and the presenter answers only through the view callbacks
 * declared here, such as success, failure or a missing selection.
 */
package vn.cyretro.taskgov.ui.task.attach

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.files.FileModel
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.entity.task.TaskDetailEntity

interface IFileAttachContract {
    interface IFileAttachPresenter:IBasePresenter {
        fun saveListFile(
            isUseForAllChild: Boolean,
            taskID: Int,
            listTaskItem: ArrayList<TaskDetailEntity>?,
            listCoordinator: ArrayList<EmployeeEntity>?,
            listItems: ArrayList<FileModel>?,
            isShareFile: Boolean
        )
    }
    interface IFileAttachView: IBaseView {
        fun uploadFileFailed()
        fun uploadFileSuccess()

        fun notSelectTaskForUse()
        fun notFileSelected()
        fun uploadFileDone()
        fun nothingTaskChildSelected()
    }
}
