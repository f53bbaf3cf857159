/*
 * Declares the contract for the detail report screen, where the presenter loads report details and
 * looks up a user by ID, and the view receives the task list, the user or an error.
 */
package vn.cyretro.taskgov.ui.main.report.detailreport

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.login.User
import vn.cyretro.taskgov.entity.report.detailreport.DetailReportParam
import vn.cyretro.taskgov.entity.task.TaskDetailEntity

interface IDetailReportContact {
    interface IDetailReportPresenter : IBasePresenter{
        /**
         * isShowLoading has no default here, so every caller must pass it.
         */
        fun getDetailReport(param: DetailReportParam,isShowLoading: Boolean)
        fun getUserById(userId: String?)
    }
    interface IDetailReportView: IBaseView{
        fun onSuccessDetailReport(response: java.util.ArrayList<TaskDetailEntity>?)
        fun onSuccessUser(user: User?)
        fun onFail(error: String?)
    }
}
