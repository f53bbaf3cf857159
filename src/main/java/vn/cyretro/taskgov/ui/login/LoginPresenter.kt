/*
 * Connects the login view to LoginModel: it forwards the credentials, hides the loading dialog on
 * each outcome, and accepts a successful login only for users whose applications value is
 * "TASKGO". A refused user is shown a permission error, and the stored cookie and password are
 * cleared.
 */
package vn.cyretro.taskgov.ui.login

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.entity.login.LoginResponse
import vn.cyretro.taskgov.entity.login.ObjectLogin
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.PreferenceHelper

class LoginPresenter(view: IContactLogin.ILoginView, disposable: CompositeDisposable) :
    BasePresenter<IContactLogin.ILoginView, LoginModel>(view, disposable), IContactLogin.ILoginPresenter {

    override fun createModel(): LoginModel {
        return LoginModel()
    }

    override fun login(login: ObjectLogin) {
        try {
            // If model is null the request is skipped and no callback runs, so the dialog stays
            // visible.
            model?.login(login, object : ICallbackResponse<LoginResponse> {
                override fun onFail(error: String?) {
                    try {
                        view.hideDialogLoading()
                        view.onFail(error ?: "")
                    } catch (ex: Exception) {
                        GovCommon.handleException(ex)
                    }
                }

                override fun onError(throwable: Throwable) {
                    view.hideDialogLoading()
                }

                override fun onFinish() {
                    super.onFinish()
                    // On the no-network path this is the only callback, so the dialog is still
                    // hidden.
                    view.hideDialogLoading()
                }

                override fun onSuccess(t: LoginResponse?) {
                    // The raw response is stored before the permission check, so it is kept even
                    // for a refused user.
                    PreferenceHelper.instance.put("RESPONSE_LOGIN", t?.let { GovCommon.convertObjectToJson(it) })
                    val data = t?.data
                    val user = data?.user
                    // The check ignores case, so "taskgo" passes but "TASKGO,OTHER" and a null
                    // value fail.
                    if(user?.applications == null || !user.applications.equals("TASKGO", true)) {
                        // The refused user's session and password are not kept, so nothing logs him in again.
                        PreferenceHelper.instance.put("COOKIE", null)
                        PreferenceHelper.instance.put("CACHE_PASSWORD", null)
                        view.onFail(mContext.getString(R.string.you_not_permission))
                        return
                    }
                    view.onSuccessLogin(t ?: LoginResponse())

                    // The user is cached only after the view has been told that login succeeded.
                    GovCommon.setCacheUser(user)
                }
            })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }
}
