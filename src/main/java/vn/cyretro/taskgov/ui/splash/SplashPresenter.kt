/*
 * A splash presenter owning one BaseModel, whose context can be supplied only through setContext.
 */
package vn.cyretro.taskgov.ui.splash

import android.content.Context
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.IBasePresenter

class SplashPresenter : IBasePresenter {

    val model = BaseModel()

    fun setContext(context: Context){
        model.setContext(context)
    }
}
