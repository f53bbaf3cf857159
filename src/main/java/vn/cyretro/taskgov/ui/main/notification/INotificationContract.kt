package vn.cyretro.taskgov.ui.main.notification

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.calendar.CalendarEntity
import vn.cyretro.taskgov.entity.notification.ListNotificationDataEntity
import vn.cyretro.taskgov.entity.notification.ListNotificationParam
import vn.cyretro.taskgov.entity.notification.NotificationEntity

/**
 * Pairs the notification screen's view callbacks with the presenter operations that drive them.
 */
interface INotificationContract {

    interface INotificationView : IBaseView {

        /**
         * Lấy dữ liệu danh sách thông báo không thành công
         */
        fun getListNotificationFail()

        /**
         * Lấy dữ liệu danh sách thông báo thành công
         * [data] thông báo
         */
        fun getListNotificationSuccess(data: ListNotificationDataEntity, isRefreshData: Boolean)

        /**
         * Khi mở chi tiết lịch họp
         */
        fun loadScheduleDetailSuccess(isSuccess: CalendarEntity?)

        /**
         * Hàm khi đánh dấu đã đọc thành công
         */
        fun markAllAsDone(isSuccess: Boolean)
        /**
         * Shows or hides the shimmer placeholder, which corresponds to the isShowShimmer flag
         * passed to getListNotification.
         */
        fun setShimmerLoading(isVisible: Boolean)
    }

    interface INotificationPresenter : IBasePresenter {
        /**
         * Lấy dữ liệu danh sách thông báo
         * [body] thông tin filter dữ liệu
         * [isShowShimmer] cờ đánh dấu hiển thị loading
         * [isRefreshData] cờ đánh dấu làm mới dữ liệu
         */
        fun getListNotification(
            body: ListNotificationParam,
            isShowShimmer: Boolean,
            isRefreshData: Boolean
        )

        /**
         * Đánh dấu đã đọc thông báo
         * [notifyItem] thông báo
         */
        fun updateViewNotify(notifyItem: NotificationEntity)


        /**
         * The id is nullable, so implementations must handle a null schedule id.
         */
        fun getDetailSchedule(scheduleID: Int?)

        /**
         * Marks every notification as read; the result comes back through markAllAsDone as a
         * success flag.
         */
        fun markAllAsRead()
    }
}
