package vn.cyretro.taskgov.base.model

import android.content.Context
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import vn.cyretro.taskgov.GovApplication
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.utils.GovCommon

/**
 * Runs the backend's calls and hands their answers to an ICallbackResponse on the main thread.
 */
open class BaseModel {
    private var mContext: Context? = null

    /**
     * The context set by setContext, else the activity in front, else the application.
     */
    val context: Context
        get() = mContext ?: GovApplication.mInstance.currentActivity ?: GovApplication.mInstance

    fun setContext(context: Context) {
        mContext = context
    }

    fun <T> async(
        presenter: BasePresenter<*, *>,
        call: Observable<out BaseAppResponse<out T>>,
        callback: ICallbackResponse<T>
    ) {
        async(presenter.compositeDisposable, call, callback)
    }

    /**
     * A successful envelope gives onSuccess(Data); an unsuccessful one onFail with its
     * UserMessage (onFail(SubCode) when it has only a code). A 401 logs in again with the stored
     * credentials and repeats the call; other errors give onError and onFail. onFinish closes
     * every call but a repeated one.
     */
    fun <T> async(
        compositeDisposable: CompositeDisposable,
        call: Observable<out BaseAppResponse<out T>>,
        callback: ICallbackResponse<T>
    ) {
        if (!GovCommon.checkNetworkWithToast(context)) {
            callback.onErrorNetwork()
            callback.onFinish()
            return
        }
        call.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BaseAppResponse<out T>> {
                override fun onSubscribe(d: Disposable) {
                    compositeDisposable.add(d)
                    callback.onStart()
                }

                override fun onNext(response: BaseAppResponse<out T>) {
                    if (response.success) {
                        callback.onSuccess(response.data)
                    } else if (response.userMessage.isNullOrEmpty() && response.subCode != null) {
                        callback.onFail(response.subCode ?: 0)
                    } else {
                        callback.onFail(response.userMessage)
                    }
                }

                override fun onError(e: Throwable) {
                    if (e is HttpException && e.code() == 401) {
                        GovCommon.handleError(e) { async(compositeDisposable, call, callback) }
                        return
                    }
                    callback.onError(e)
                    callback.onFail(GovApplication.mInstance.getString(R.string.ApplicationError))
                    callback.onFinish()
                }

                override fun onComplete() {
                    callback.onFinish()
                }
            })
    }
}
