/*
 * Pairs the personal screen's view and presenter types, which add nothing beyond their base
 * interfaces.
 */
package vn.cyretro.taskgov.ui.main.personal

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView

interface IPersonalContract {
    interface IPersonalView : IBaseView

    interface IPersonalPresenter : IBasePresenter
}
