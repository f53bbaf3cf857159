/*
 * Contract for the rename-screen view; it declares nothing beyond IBaseView.
 */
package vn.cyretro.taskgov.ui.edittaskname

import vn.cyretro.taskgov.base.presenter.IBaseView

interface IEditTaskNameView : IBaseView {
}
