/*
 * Presenter for CheckUpdateVersionActivity, holding the activity as its view along with its
 * disposables. Its only own behavior is creating an empty CheckUpdateModel.
 */
package vn.cyretro.taskgov.ui.checkupdate

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.taskgov.base.presenter.BasePresenter

class CheckUpdateVersionPresenter(mView: ICheckUpdate.ICheckUpdateView, disposable: CompositeDisposable) :
    BasePresenter<ICheckUpdate.ICheckUpdateView, CheckUpdateModel>(
        mView, disposable
    ), ICheckUpdate.ICheckUpdatePresenter
{
    override fun createModel(): CheckUpdateModel {
        return CheckUpdateModel()
    }
}
