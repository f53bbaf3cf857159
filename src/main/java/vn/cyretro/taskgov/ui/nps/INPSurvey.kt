/*
 * INPSPresenter requests a survey link or records a cancellation. INPSView receives the link
 * through getLinkNPSSuccess, or hears of a failure through onError.
 */
package vn.cyretro.taskgov.ui.nps

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.task.param.CancelCountSurveyParam
import vn.cyretro.taskgov.entity.task.param.GetLinkSurveyParam

interface INPSurvey {
    interface INPSView : IBaseView {
        fun getLinkNPSSuccess(link: String)
        fun onError()
    }

    interface INPSPresenter : IBasePresenter {
        fun getLinkNPS(param: GetLinkSurveyParam)
        fun updateCancelNPS(param: CancelCountSurveyParam)
    }

}
