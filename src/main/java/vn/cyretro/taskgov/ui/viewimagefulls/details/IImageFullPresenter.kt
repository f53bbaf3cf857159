/*
 * Contract for presenters that request a token for a file ID.
 */
package vn.cyretro.taskgov.ui.viewimagefulls.details

import vn.cyretro.taskgov.base.presenter.IBasePresenter

interface IImageFullPresenter : IBasePresenter {
    fun tokenFile(fileID: String?)
}
