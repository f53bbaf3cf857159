/*
 * Presenter for the rename screen. It only supplies a plain BaseModel, and the save itself is made
 * by the fragment.
 */
package vn.cyretro.taskgov.ui.edittaskname

import io.reactivex.disposables.CompositeDisposable

import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.BasePresenter

class EditTaskNamePresenter(
    view: IEditTaskNameView,
    disposable: CompositeDisposable
) : BasePresenter<IEditTaskNameView, BaseModel>(
    view,
    disposable
),
    IEditTaskNamePresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
