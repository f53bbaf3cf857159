/*
 * Runs the calendar screen's network requests (leader list, file token, user permissions, add/edit
 * and delete of a calendar entry) and hands each result back to the view. Every request follows
 * the same path: the Retrofit call is subscribed on the IO scheduler, results are observed on the
 * Android main thread, and the subscription's Disposable goes into the shared CompositeDisposable.
 * Most failures are not reported separately but turned into a fallback value passed to the same
 * view callback: an empty string, an empty JsonObject, null or false. Only getLeader reports
 * failure through onFailed.
 */
package vn.cyretro.taskgov.ui.main.calendar

import com.google.gson.JsonObject

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.ArrayList

import vn.cyretro.taskgov.base.model.BaseAppResponse
import vn.cyretro.taskgov.entity.calendar.BossEntity
import vn.cyretro.taskgov.entity.calendar.CalendarEntity
import vn.cyretro.taskgov.entity.calendar.ListCalendarParam
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.service.ServiceRetrofit
import vn.cyretro.taskgov.utils.GovCommon

class CalendarPresenter(
    view: ICalendarContract.ICalendarView,
    disposable: CompositeDisposable
) :
    ICalendarContract.ICalendarPresenter {
    override fun getData(param: ListCalendarParam) {
    }

    val view: ICalendarContract.ICalendarView = view
    /**
     * Owned by the caller; each onSubscribe below adds its Disposable here, so disposing or
     * clearing this container cancels pending requests and stops their callbacks from reaching the
     * view.
     */
    val disposable: CompositeDisposable = disposable
    var taskDetail: TaskDetailEntity? = null

    /**
     * Asks for the leader list of the organization unit stored on the cached user, so a user must
     * already be cached before this is called.
     */
    override fun getLeader() {
        try {
            return ServiceRetrofit.newInstance().getListLeader(
                GovCommon.getCacheUser().organizationUnitID
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<ArrayList<BossEntity>>> {
                    // Network and parsing errors arrive here and are reported the same way as a
                    // response whose success flag is false.
                    override fun onError(e: Throwable) {
                        this@CalendarPresenter.view.onFailed()
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable.add(d)
                    }

                    // t.data is passed on without a null check, which is why getLeaderSuccess
                    // takes a nullable list.
                    override fun onNext(t: BaseAppResponse<ArrayList<BossEntity>>) {
                        try {
                            if (t.success) {
                                this@CalendarPresenter.view.getLeaderSuccess(
                                    t.data
                                )
                            } else {
                                this@CalendarPresenter.view.onFailed()
                            }
                        } catch (e: Exception) {
                            GovCommon.handleException(e)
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
     * The view always receives successTokenFile exactly once per response or error; a failed call
     * and a null token both arrive as an empty string.
     */
    override fun getFileToken(fileID: String) {
        try {
            ServiceRetrofit.newInstance().tokenFile(fileID)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<String>> {
                    override fun onError(e: Throwable) {
                        this@CalendarPresenter.view.successTokenFile("")
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable.add(d)
                    }

                    // The success flag is not checked here, so any non-null data is passed on even
                    // when the server reports failure.
                    override fun onNext(data: BaseAppResponse<String>) {
                        try {
                            this@CalendarPresenter.view.successTokenFile(data.data ?: "")
                        } catch (e: IOException) {
                            e.printStackTrace()
                            this@CalendarPresenter.view.successTokenFile("")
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
     * The view always receives successGetUserPermission, with an empty JsonObject standing in for
     * an error or null data, so it can read the result without null checks.
     */
    override fun getUserPermission() {
        try {
            ServiceRetrofit.newInstance().getAllUserPermission().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<JsonObject>> {
                    override fun onError(e: Throwable) {
                        this@CalendarPresenter.view.successGetUserPermission(JsonObject())
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable.add(d)
                    }

                    override fun onNext(data: BaseAppResponse<JsonObject>) {
                        try {
                            this@CalendarPresenter.view.successGetUserPermission(data.data ?: JsonObject())
                        } catch (e: IOException) {
                            e.printStackTrace()
                            this@CalendarPresenter.view.successGetUserPermission(JsonObject())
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
     * Sends the entry for creating or updating; the view gets the saved entity back, or null for
     * any failure.
     */
    override fun addEditCalendar(param: CalendarEntity) {
        try {
            ServiceRetrofit.newInstance().addEditCalendar(param).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<CalendarEntity>> {
                    override fun onError(e: Throwable) {
                        this@CalendarPresenter.view.successAddEditCalendar(null)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable.add(d)
                    }

                    override fun onNext(data: BaseAppResponse<CalendarEntity>) {
                        try {
                            // Both conditions are required: for example, success true with data
                            // null, or success false with an entity present, both end in
                            // successAddEditCalendar(null).
                            if (data.success && data.data != null) {
                                this@CalendarPresenter.view.successAddEditCalendar(data.data)
                            } else {
                                this@CalendarPresenter.view.successAddEditCalendar(null)
                            }

                        } catch (e: IOException) {
                            e.printStackTrace()
                            this@CalendarPresenter.view.successAddEditCalendar(null)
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
     * The id is passed to the service as is, even when null; only the response's success flag is
     * used, and the body is ignored.
     */
    override fun deleteCalendar(id: Int?) {
        try {
            ServiceRetrofit.newInstance().deleteCalendar(id).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<Any>> {
                    // A transport error is reported as false, the same as a deletion the server
                    // refused.
                    override fun onError(e: Throwable) {
                        this@CalendarPresenter.view.successDeleteCalendar(false)
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable.add(d)
                    }

                    override fun onNext(data: BaseAppResponse<Any>) {
                        try {
                            if (data.success) {
                                this@CalendarPresenter.view.successDeleteCalendar(true)
                            } else {
                                this@CalendarPresenter.view.successDeleteCalendar(false)
                            }

                        } catch (e: IOException) {
                            e.printStackTrace()
                            this@CalendarPresenter.view.successDeleteCalendar(false)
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
