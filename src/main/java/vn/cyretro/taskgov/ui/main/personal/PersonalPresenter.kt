/*
 * Presenter for the personal screen that adds no behaviour beyond BasePresenter. It supplies a
 * plain BaseModel and binds the view and the shared CompositeDisposable given by the fragment.
 */
package vn.cyretro.taskgov.ui.main.personal

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.ui.main.personal.IPersonalContract.IPersonalPresenter
import vn.cyretro.taskgov.ui.main.personal.IPersonalContract.IPersonalView

class PersonalPresenter(view: IPersonalView, disposable: CompositeDisposable) :
    BasePresenter<IPersonalView, BaseModel>(view, disposable), IPersonalPresenter {
    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
