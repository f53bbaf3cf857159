/*
 * Supplies a plain BaseModel and adds nothing of its own, so the product info screen relies only
 * on the base presenter's behaviour for an IBaseView.
 */
package vn.cyretro.taskgov.ui.main.personal.product

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView

class ProductInfoPresenter(view: IBaseView, disposable: CompositeDisposable) : BasePresenter<IBaseView, BaseModel>(view, disposable) {
    override fun createModel(): BaseModel {
        return BaseModel()
    }
}
