/*
 * Loads the approval task list through a new ServiceRetrofit instance and answers the view through
 * successGetListTask. It sends an empty list and a zero total whenever the response fails, lacks
 * data or errors. The request runs on the io scheduler, and results arrive on the Android main
 * thread.
 */
package vn.cyretro.taskgov.ui.main.approval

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

class ListApprovalPresenter(val view: IListApprovalContract.IListApprovalView, val disposable: CompositeDisposable) :
    IListApprovalContract.IListApprovalPresenter {

    override fun getData(param: ListTaskParamEntity) {
        try {
            ServiceRetrofit.newInstance()
                .getListApproval(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Response<ListTaskResponse>> {
                    override fun onSubscribe(d: Disposable) {
                        // Adding the subscription to the shared CompositeDisposable lets its owner
                        // cancel the request by clearing or disposing it.
                        disposable.add(d)
                    }

                    override fun onNext(response: Response<ListTaskResponse>) {
                        // A 401 is handled as onError handles it: log in again and repeat.
                        if (response.code() == 401) return onError(HttpException(response))
                        val response1 = response.body()
                        try {
                            // Only a body with success true and non-null data fills the list. A
                            // null total is sent as 0, while a null pageData reaches the view as
                            // null.
                            if (response1?.success == true && response1.data != null) {
                                view.successGetListTask(
                                    response1.data?.pageData,
                                    response1.data?.total ?: 0
                                )
                            } else {
                                view.successGetListTask(ArrayList(), 0)
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            view.successGetListTask(ArrayList(), 0)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The view gets an empty list before GovCommon handles the error, and the
                        // retry lambda calls getData again with the same param.
                        view.successGetListTask(ArrayList(), 0)
                        GovCommon.handleError(e) {
                            getData(param)
                        }
                    }

                    override fun onComplete() {

                    }
                })
        } catch (ex: java.lang.Exception) {
            // Exceptions thrown while building the request go only to GovCommon, and the view gets
            // no call on this path.
            GovCommon.handleException(ex)
        }
    }

}
