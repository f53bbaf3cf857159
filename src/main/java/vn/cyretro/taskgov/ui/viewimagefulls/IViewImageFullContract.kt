/*
 * Contract in which the presenter requests a token for a file ID and the view receives it,
 * possibly null.
 */
package vn.cyretro.taskgov.ui.viewimagefulls

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView

interface IViewImageFullContract {
    interface IViewImageFullView : IBaseView {
        fun onSuccessTokenFile(token: String?)
    }

    interface IViewImageFullPresenter : IBasePresenter {
        fun tokenFile(fileID: String?)
    }
}
