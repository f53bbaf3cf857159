/*
 * Loads organization lists from the server for the add-task screens and hands them to the view.
 * Each method builds a Retrofit call from ServiceRetrofit and runs it on the IO scheduler. Results
 * arrive on the Android main thread. Each subscription is registered in the shared
 * CompositeDisposable, so the owner can cancel pending requests by clearing it. Every response or
 * stream error ends in view.successGetListOrganization, with either the received list or an empty
 * list.
 */
package vn.cyretro.taskgov.ui.main.add.organization

import com.google.gson.JsonObject
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import vn.cyretro.taskgov.base.model.BaseAppResponse
import vn.cyretro.taskgov.entity.OrganizationData
import vn.cyretro.taskgov.entity.OrganizationEntity
import vn.cyretro.taskgov.service.ServiceRetrofit
import vn.cyretro.taskgov.utils.GovCommon

class OrganizationPresenter(
    val view: IOrganizationContract.IOrganizationView, val disposable: CompositeDisposable
) : IOrganizationContract.IOrganizationPresenter {


    /**
     * Fetches the organization list without parameters; here the response data is itself the list.
     */
    override fun getAllOrganization() {
        try {
            // subscribeOn puts the request on the IO scheduler wherever it sits in the chain,
            // while observeOn runs the Observer callbacks on the main thread, where the view may
            // be touched.
            ServiceRetrofit.newInstance().getOrganization()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<ArrayList<OrganizationEntity>>> {
                    override fun onSubscribe(d: Disposable) {
                        // Adding the subscription to the shared CompositeDisposable lets the owner
                        // dispose this request, so later callbacks stop.
                        disposable.add(d)
                    }

                    override fun onNext(data: BaseAppResponse<ArrayList<OrganizationEntity>>) {
                        try {
                            // Both the success flag and non-null data are required; otherwise the
                            // view still receives an empty list, so it always gets an answer.
                            if (data.success && data.data != null) {
                                view.successGetListOrganization(data.data)
                            } else view.successGetListOrganization(arrayListOf())
                        } catch (e: IOException) {
                            e.printStackTrace()
                            view.successGetListOrganization(arrayListOf())
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The view is emptied first, then GovCommon.handleError receives a lambda
                        // that re-issues this same request as its retry action.
                        view.successGetListOrganization(arrayListOf())
                        GovCommon.handleError(e) {
                            getAllOrganization()
                        }
                    }

                    override fun onComplete() {
                        /**
                         * do nothing
                         */
                    }
                })
        } catch (e: Exception) {
            // Failures while building or subscribing come here and go to
            // GovCommon.handleException; the view is not called on this path.
            GovCommon.handleException(e)
        }
    }

    /**
     * lấy danh sách đơn vị theo quyền của người dùng
     */
    override fun getOrganizationPermission(assignerId: String) {
        try {
            val service = ServiceRetrofit.newInstance()

            // The body carries PageSize and PageIndex both set to -1, plus a nested CustomParam
            // object whose UserID is assignerId.
            val body = JsonObject()
            body.addProperty("PageSize", -1)
            body.addProperty("PageIndex", -1)

            val bodyCustom = JsonObject()
            bodyCustom.addProperty("UserID", assignerId)

            body.add("CustomParam", bodyCustom)

            service.getOrganizationPermission(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<OrganizationData>> {
                    override fun onSubscribe(d: Disposable) {
                        disposable.add(d)
                    }

                    override fun onNext(data: BaseAppResponse<OrganizationData>) {
                        try {
                            if (data.success && data.data != null) {
                                // In this response the list sits inside a paging wrapper, so
                                // pageData is passed on, and it may itself be null.
                                view.successGetListOrganization(data.data?.pageData)
                            } else view.successGetListOrganization(arrayListOf())
                        } catch (e: IOException) {
                            e.printStackTrace()
                            view.successGetListOrganization(arrayListOf())
                        }
                    }

                    override fun onError(e: Throwable) {
                        view.successGetListOrganization(arrayListOf())
                        GovCommon.handleError(e) {
                            // The retry lambda captures assignerId, so a retry repeats the request
                            // for the same user.
                            getOrganizationPermission(assignerId)
                        }
                    }

                    override fun onComplete() {
                        /**
                         * do nothing
                         */
                    }

                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
