/*
 * Defines the contract between the calendar screen and its presenter: the presenter issues the
 * requests and answers through the view's callbacks. Most members have empty default bodies, so an
 * implementation overrides only what it uses; getLeaderSuccess, onFailed and getLeader have none
 * and must be implemented.
 */
package vn.cyretro.taskgov.ui.main.calendar

import com.google.gson.JsonObject

import java.util.ArrayList

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.calendar.BossEntity
import vn.cyretro.taskgov.entity.calendar.CalendarEntity
import vn.cyretro.taskgov.entity.calendar.ListCalendarEntity
import vn.cyretro.taskgov.entity.calendar.ListCalendarParam

interface ICalendarContract {
    interface ICalendarView : IBaseView {
        /**
         * Nullable because the presenter forwards the response data without checking it.
         */
        fun getLeaderSuccess(listBoss: ArrayList<BossEntity>?)
        fun onFailed()
        fun successGetListCalendar(data: ArrayList<ListCalendarEntity>) {}
        fun successTokenFile(token: String) {}
        fun successGetUserPermission(data: JsonObject){}
        /**
         * Null means the add or edit failed, whatever the cause.
         */
        fun successAddEditCalendar(entity: CalendarEntity?) {}
        /**
         * Called with false both for a server refusal and for a request error.
         */
        fun successDeleteCalendar(success: Boolean) {}
    }

    interface ICalendarPresenter : IBasePresenter {
        fun getLeader()
        fun getData(param: ListCalendarParam){}
        fun getFileToken(fileID: String) {}
        fun getUserPermission(){}
        fun addEditCalendar(param: CalendarEntity) {}
        /**
         * Nullable id, passed unchanged to the delete request.
         */
        fun deleteCalendar(id: Int?) {}
    }
}
