/*
 * Defines the contract between the calendar pager screen and its presenter. The presenter starts
 * list loads and deletions, and the view receives grouped results, the deleted row's position, or
 * a failure signal.
 */
package vn.cyretro.taskgov.ui.main.calendar.pager

import java.util.ArrayList

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.calendar.CalendarByUserIDEntity
import vn.cyretro.taskgov.entity.calendar.ListCalendarParam

interface ICalendarDetailPager {
    interface ICalendarDetailPagerView : IBaseView {
        fun deleteCalendarSuccess(positonCalendar: Int)
        fun getListCalendarSuccess(listData: ArrayList<CalendarByUserIDEntity>?)

        fun onFailed()
    }

    interface ICalendarDetailPagerPresenter : IBasePresenter {
        fun deleteCalendar(scheduleID: Int?, positionCalendar: Int)
        fun getListCalendar(param: ListCalendarParam, userID: String?)

    }
}
