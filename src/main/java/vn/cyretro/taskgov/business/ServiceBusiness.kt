/*
 * Sends task-management requests to the server through RxJava and reports the outcome to the
 * caller or to shared app state. Each method builds a fresh ServiceRetrofit instance, runs the
 * request on the io scheduler and delivers results on the Android main thread. In onNext, only a
 * success flag of exactly true counts as success; false or null takes the failure branch. Several
 * onError handlers hand GovCommon.handleError a lambda that calls the same method again with the
 * same arguments. The callback's onFinish is reached only from onComplete, and only in some
 * methods.
 */
package vn.cyretro.taskgov.business

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.model.BaseAppResponse
import vn.cyretro.taskgov.entity.login.User
import vn.cyretro.taskgov.entity.other.PermissionResponse
import vn.cyretro.taskgov.entity.task.param.SaveExecutorParam
import vn.cyretro.taskgov.entity.task.param.UpdateApprovalParam
import vn.cyretro.taskgov.entity.task.param.UpdateEndDateParam
import vn.cyretro.taskgov.entity.task.param.UpdateFieldParams
import vn.cyretro.taskgov.service.ServiceRetrofit
import vn.cyretro.taskgov.utils.GovCommon

object ServiceBusiness {

    /**
     * Fetches the permission list; a successful response leaves no trace here, so the visible
     * effect is limited to error handling and the retry lambda.
     */
    fun getAllPermission() {
        try {
            // The surrounding try only catches exceptions thrown while the chain is built and
            // subscribed; failures of the request itself arrive in onError instead.
            ServiceRetrofit.newInstance().getAllPermission()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<PermissionResponse>> {
                    // The Disposable is not kept, so nothing in this object can cancel the request
                    // once started.
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: BaseAppResponse<PermissionResponse>) {
                        // The comparison with true is needed because success is nullable; a null
                        // flag is treated the same as false.
                        if (t.success == true) {
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The lambda re-invokes getAllPermission with no arguments, giving
                        // handleError a way to repeat the whole request.
                        GovCommon.handleError(e) {
                            getAllPermission()
                        }
                    }

                    override fun onComplete() {

                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Asks for the rating setting of a task; taskId is forwarded as is, even when null, and the
     * callback defaults to null so the call can be made without listening.
     */
    fun getRatingSetting(taskId: Int?, iCallbackResponse: ICallbackResponse<Int>? = null) {
        try {
            ServiceRetrofit.newInstance().getRatingSetting(taskId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<Int>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: BaseAppResponse<Int>) {
                        if (t.success == true) {
                            // The nested let calls add no null filtering, so onSuccess receives
                            // t.data exactly as it came in the response.
                            t.let {
                                t.success.let {
                                    t.data.let { resultResponse ->
                                        iCallbackResponse?.onSuccess(resultResponse)
                                    }
                                }
                            }
                        } else {
                            // A plain Throwable with no message marks a response whose success
                            // flag was false or null, e.g. success = null lands here.
                            iCallbackResponse?.onError(Throwable())
                        }
                    }

                    override fun onError(e: Throwable) {
                        iCallbackResponse?.onError(e)
                    }

                    override fun onComplete() {
                        // RxJava does not call onComplete after onError, so onFinish is reached
                        // only when the stream ends normally.
                        iCallbackResponse?.onFinish()
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Loads the current user's profile and stores it in the shared cache; nothing is returned to
     * the caller.
     */
    fun getUserInfo() {
        try {
            ServiceRetrofit.newInstance().getUserInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<User>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: BaseAppResponse<User>) {
                        if (t.success == true) {
                            t.data.let {
                                // The cache is written only on a true success flag; a failed or
                                // errored request leaves any previously cached user untouched.
                                GovCommon.setCacheUser(it)
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        GovCommon.handleError(e) {
                            getUserInfo()
                        }
                    }

                    override fun onComplete() {
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Saves the executor for a task described by param and reports the whole response wrapper, not
     * just its data, to onSuccess.
     */
    fun saveExecutor(param: SaveExecutorParam, iCallbackResponse: ICallbackResponse<Any>? = null) {
        try {
            ServiceRetrofit.newInstance().saveExecutor(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<Any>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: BaseAppResponse<Any>) {
                        if (t.success == true) {
                            iCallbackResponse?.onSuccess(t)
                        } else {
                            iCallbackResponse?.onError(Throwable())
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The callback's onError runs before handleError; if the retry lambda
                        // later runs, the same callback can then receive onSuccess after this
                        // error.
                        iCallbackResponse?.onError(e)
                        GovCommon.handleError(e) {
                            saveExecutor(param, iCallbackResponse)
                        }
                    }

                    override fun onComplete() {

                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Same success and failure mapping as saveExecutor, but errors go only to the callback, with
     * no retry lambda, and onFinish is sent on normal completion.
     */
    fun updateApprovalTask(param: UpdateApprovalParam, iCallbackResponse: ICallbackResponse<Any>? = null) {
        try {
            ServiceRetrofit.newInstance().updateApprovalTask(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<Any>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: BaseAppResponse<Any>) {
                        if (t.success == true) {
                            iCallbackResponse?.onSuccess(t)
                        } else {
                            iCallbackResponse?.onError(Throwable())
                        }
                    }

                    override fun onError(e: Throwable) {
                        iCallbackResponse?.onError(e)
                    }

                    override fun onComplete() {
                        iCallbackResponse?.onFinish()
                    }


                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Updates a task's end date; on error it both informs the callback and passes handleError a
     * lambda that repeats this call with the same param and callback.
     */
    fun updateEndDate(param: UpdateEndDateParam, iCallbackResponse: ICallbackResponse<Any>? = null) {
        try {
            ServiceRetrofit.newInstance().updateEndDate(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<Any>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: BaseAppResponse<Any>) {
                        if (t.success == true) {
                            iCallbackResponse?.onSuccess(t)
                        } else {
                            iCallbackResponse?.onError(Throwable())
                        }
                    }

                    override fun onError(e: Throwable) {
                        iCallbackResponse?.onError(e)
                        GovCommon.handleError(e) {
                            updateEndDate(param, iCallbackResponse)
                        }
                    }

                    // No onFinish is sent here, so callers of this method get either onSuccess or
                    // onError but never onFinish.
                    override fun onComplete() {

                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Unlike the other methods, this one has no try around the chain, so an exception thrown while
     * building or subscribing propagates to the caller.
     */
    fun updateField(param: UpdateFieldParams, iCallbackResponse: ICallbackResponse<Any>? = null) {
        ServiceRetrofit.newInstance().updateField(param)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<BaseAppResponse<Any>> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: BaseAppResponse<Any>) {
                    if (t.success == true) {
                        iCallbackResponse?.onSuccess(t)
                    } else {
                        iCallbackResponse?.onError(Throwable())
                    }
                }

                override fun onError(e: Throwable) {
                    // Errors reach only the callback; with a null callback the failure is dropped
                    // silently.
                    iCallbackResponse?.onError(e)
                }

                override fun onComplete() {
                    iCallbackResponse?.onFinish()
                }

            })
    }

}
