package vn.cyretro.taskgov.base.presenter

import android.content.Context
import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.taskgov.GovApplication
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.service.IApiService
import vn.cyretro.taskgov.service.ServiceRetrofit

/**
 * Holds the view, the model and the requests of one screen. Callers read these both as
 * properties and through getX(), so each has both forms.
 */
abstract class BasePresenter<V : IBaseView, M : BaseModel>(view: V, disposable: CompositeDisposable) :
    IBasePresenter {

    @get:JvmName("viewValue")
    val view: V = view

    val compositeDisposable: CompositeDisposable = disposable

    val mContext: Context = GovApplication.mInstance

    /**
     * Made on first use, after the subclass is constructed, so createModel may set its fields.
     */
    @get:JvmName("modelValue")
    val model: M? by lazy { createModel() }

    @get:JvmName("apiServiceValue")
    val apiService: IApiService
        get() = ServiceRetrofit.newInstance()

    abstract fun createModel(): M

    fun getView(): V? = view

    fun getModel(): M? = model

    fun getApiService(): IApiService = apiService
}
