/*
 * Groups the view and presenter contracts of the update screen; neither adds members to its base.
 */
package vn.cyretro.taskgov.ui.checkupdate

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView

interface ICheckUpdate {
    interface ICheckUpdateView : IBaseView

    interface ICheckUpdatePresenter : IBasePresenter
}
