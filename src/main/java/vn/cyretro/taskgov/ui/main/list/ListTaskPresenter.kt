/*
 * Fetches a task list through Retrofit on an IO thread and hands the result to the view on the
 * main thread. Each subscription goes into the shared CompositeDisposable passed in by the owner.
 * A failed request, an unsuccessful body or missing data all give the view an empty list and a
 * total of 0, so the view gets a reply in every case.
 */
package vn.cyretro.taskgov.ui.main.list

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import retrofit2.HttpException
import retrofit2.Response
import vn.cyretro.taskgov.entity.list.ListTaskParamEntity
import vn.cyretro.taskgov.entity.list.ListTaskResponse
import vn.cyretro.taskgov.service.ServiceRetrofit
import vn.cyretro.taskgov.utils.GovCommon

/**
 * Presenter xử lý dữ liệu cho view
 */
class ListTaskPresenter(val view: IListTaskContract.IListTaskView, val disposable: CompositeDisposable) : IListTaskContract.IListTaskPresenter {
    override fun getData(param: ListTaskParamEntity) {
        try {
            // This try only covers errors thrown while the chain is built and subscribed; errors
            // from the request itself go to onError instead.
            ServiceRetrofit.newInstance()
                .getListTask(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Response<ListTaskResponse>> {
                    override fun onError(e: Throwable) {
                        // The view is cleared first, then handleError receives a block that
                        // repeats the request with the same param.
                        view.successGetListTask(ArrayList(), 0)
                        GovCommon.handleError(e) {
                            getData(param)
                        }
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable.add(d)
                    }

                    override fun onNext(response: Response<ListTaskResponse>) {
                        // A 401 is handled as onError handles it: log in again and repeat.
                        if (response.code() == 401) return onError(HttpException(response))
                        val data = response.body()
                        try {
                            // A body counts as a result only if it is non-null, has success set to
                            // true and has non-null data; a null total becomes 0.
                            if (data != null && data.success && data.data != null) {
                                view.successGetListTask(data.data?.pageData, data.data?.total ?: 0)
                            } else {
                                view.successGetListTask(ArrayList(), 0)
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            view.successGetListTask(ArrayList(), 0)
                        }
                    }

                    override fun onComplete() {
                    }

                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
