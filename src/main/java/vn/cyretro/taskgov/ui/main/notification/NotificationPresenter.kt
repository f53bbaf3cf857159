/*
 * Presenter for the notification screen that sends requests built by apiService through
 * model.async and passes the results to INotificationView. It can load one schedule's detail, load
 * a page of notifications while driving the shimmer placeholder, mark all notifications read, and
 * mark one notification viewed. The callbacks talk to the view directly, and every request method
 * sends any exception thrown while starting the call to GovCommon.handleException.
 */
package vn.cyretro.taskgov.ui.main.notification

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.entity.calendar.CalendarEntity
import vn.cyretro.taskgov.entity.notification.ListNotificationDataEntity
import vn.cyretro.taskgov.entity.notification.ListNotificationParam
import vn.cyretro.taskgov.entity.notification.NotificationEntity
import vn.cyretro.taskgov.ui.main.notification.INotificationContract.INotificationView
import vn.cyretro.taskgov.utils.GovCommon

class NotificationPresenter(view: INotificationView, disposable: CompositeDisposable) :
    BasePresenter<INotificationView, BaseModel>(view, disposable), INotificationContract.INotificationPresenter {
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * A null scheduleID is sent as 0. A failed request is dropped silently because onFail is
     * empty, so the view is only told about a success.
     */
    override fun getDetailSchedule(scheduleID: Int?) {
        try {
            model?.async(this@NotificationPresenter,apiService.getDetailSchedule(scheduleID ?: 0),
                object :
                    ICallbackResponse<CalendarEntity> {
                    override fun onFail(error: String?) {

                    }

                    override fun onSuccess(response: CalendarEntity?) {
                        // The view is only called when there is a response and an attached view;
                        // otherwise the result is dropped.
                        if (response != null && view != null) {
                            view.loadScheduleDetailSuccess(response)
                        }
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * isShowShimmer only decides whether the shimmer is turned on. It is turned off on finish and
     * on error whatever the flag says. isRefreshData is passed back to the view unchanged with the
     * data.
     */
    override fun getListNotification(body: ListNotificationParam, isShowShimmer: Boolean, isRefreshData: Boolean) {
        try {
          if (isShowShimmer){
              view.setShimmerLoading(true)
          }
            model?.async(this@NotificationPresenter,apiService.getListNotification(body),
                object :
                    ICallbackResponse<ListNotificationDataEntity> {
                    override fun onFinish() {
                        super.onFinish()
                        // This runs even when isShowShimmer was false, so a shimmer shown by an
                        // earlier call is also cleared here.
                        view.setShimmerLoading(false)
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        view.getListNotificationFail()
                        view.setShimmerLoading(false)
                    }

                    // This only reports the failure. The shimmer is left for onFinish to hide.
                    override fun onFail(error: String?) {
                        view.getListNotificationFail()
                    }

                    override fun onSuccess(response: ListNotificationDataEntity?) {
                        // A null body calls neither the success nor the failure method of the
                        // view, so the screen keeps its current list.
                        if (response != null) {
                            view.getListNotificationSuccess(response, isRefreshData)
                        }

                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * The view gets true on success whatever the response body holds, and false on either an error
     * or a failure.
     */
    override fun markAllAsRead() {
        try {
            model?.async(this@NotificationPresenter,apiService.markAllAsRead(),
                object :
                    ICallbackResponse<Any> {
                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        view.markAllAsDone(false)
                    }

                    override fun onSuccess(response: Any?) {
                        view.markAllAsDone(true)
                    }

                    override fun onFail(error: String?) {
                        view.markAllAsDone(false)
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * A null notificationID is sent as 0. Both callbacks are empty, so the view is never told
     * whether the update worked.
     */
    override fun updateViewNotify(notifyItem: NotificationEntity) {
        try {
            model?.async(this@NotificationPresenter,apiService.updateViewNotification(notifyItem.notificationID ?: 0),
                object : ICallbackResponse<Any> {
                    override fun onFail(error: String?) {

                    }

                    override fun onSuccess(response: Any?) {

                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
