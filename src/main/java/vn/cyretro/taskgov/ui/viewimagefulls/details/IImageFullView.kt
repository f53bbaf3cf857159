/*
 * Contract for views that receive the file token a presenter fetched.
 */
package vn.cyretro.taskgov.ui.viewimagefulls.details

import vn.cyretro.taskgov.base.presenter.IBaseView

interface IImageFullView : IBaseView {
    fun onSuccessTokenFile(token: String?)
}
