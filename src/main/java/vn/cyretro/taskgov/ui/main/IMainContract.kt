/*
 * Defines the contract between the main screen and its presenter: the presenter fetches survey
 * data, version info, ISMAC notices and priority settings, and it reports survey data back to the
 * view through showNPS.
 */
package vn.cyretro.taskgov.ui.main

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.CheckUpdateResponse
import vn.cyretro.taskgov.entity.ISMACResponse
import vn.cyretro.taskgov.entity.NPSResponse
import vn.cyretro.taskgov.entity.task.param.CheckVersionParam
import vn.cyretro.taskgov.entity.task.param.GetLinkSurveyParam

/**
 * Interface chá»©a MainView
 */
interface IMainContract {
    interface IMainView : IBaseView {
        fun showNPS(url : NPSResponse?)
    }

    interface IMainPresenter : IBasePresenter {
        fun getLinkSurvey(param: GetLinkSurveyParam)
        fun getListSurvey(param: GetLinkSurveyParam)
        /**
         * The result comes back through consumer, not through the view, and it may be null.
         */
        fun checkVersion(param: CheckVersionParam, consumer: (CheckUpdateResponse?) -> Unit)
        fun updateNotificationIsViewed(notificationID: Int)

        /**
         * Get Notify ISMAC
         */
        fun getNotifyISMAC(consumer: (ISMACResponse?) -> Unit)

        /**
         * Get danh sách độ ưu tiên
         */
        fun getPriorityConfig()
    }
}
