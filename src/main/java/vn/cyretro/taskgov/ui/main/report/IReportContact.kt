/*
 * Declares the contract for the report screen, where the presenter requests report data for a
 * ReportParam and the view receives the entity list or an error text.
 */
package vn.cyretro.taskgov.ui.main.report

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.report.ReportEntity
import vn.cyretro.taskgov.entity.report.ReportParam

interface IReportContact {
    interface IReportPresenter : IBasePresenter{
        /**
         * isShowLoading defaults to false, so no loading dialog appears unless a caller asks for
         * one.
         */
        fun reportTask(param: ReportParam,isShowLoading: Boolean = false)
    }
    interface IReportView: IBaseView{
        fun onSuccessReport(response: java.util.ArrayList<ReportEntity>?)
        fun onError(error: String?)
    }
}
