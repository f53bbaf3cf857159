/*
 * Contract for the rename-screen presenter; it declares nothing beyond IBasePresenter.
 */
package vn.cyretro.taskgov.ui.edittaskname

import vn.cyretro.taskgov.base.presenter.IBasePresenter

interface IEditTaskNamePresenter : IBasePresenter {
}
