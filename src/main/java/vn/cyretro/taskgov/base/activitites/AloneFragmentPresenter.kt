/*
 * Presenter for AloneFragmentActivity that declares no members of its own.
 */
package vn.cyretro.taskgov.base.activitites

import vn.cyretro.taskgov.base.presenter.IBasePresenter

class AloneFragmentPresenter : IBasePresenter {
}
