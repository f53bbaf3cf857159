/*
 * Defines the login contract: login takes an ObjectLogin and answers through onSuccessLogin with a
 * nullable LoginResponse or onFail with a nullable message.
 */
package vn.cyretro.taskgov.ui.login

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.login.LoginResponse
import vn.cyretro.taskgov.entity.login.ObjectLogin

interface IContactLogin {

    interface ILoginPresenter : IBasePresenter {
        fun login(login: ObjectLogin)
    }

    interface ILoginView : IBaseView {
        fun onSuccessLogin(response: LoginResponse?)
        fun onFail(error: String?)
    }
}
