/*
 * Presenter for the add-description screen. AddDescriptionFragment builds it with itself as the
 * view. It adds nothing to BasePresenter except supplying a plain BaseModel.
 */
package vn.cyretro.taskgov.ui.adddescriptions

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.BasePresenter

class AddDesciptionPresenter(
    mView: IAddDescriptionView,
    disposable: CompositeDisposable
) : BasePresenter<IAddDescriptionView, BaseModel>(
    mView,
    disposable
), IAddDesciptionPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }


}
