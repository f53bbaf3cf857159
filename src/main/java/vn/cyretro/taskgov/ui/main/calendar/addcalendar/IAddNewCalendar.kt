/*
 * Pairs the add-calendar view and presenter contracts: the presenter's getBoss and
 * addOrEditCalendar calls answer through getBossSuccess, addOrEditCalendarSuccess or onFailed on
 * the view.
 */
package vn.cyretro.taskgov.ui.main.calendar.addcalendar

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.calendar.AddEditCalendarParam
import vn.cyretro.taskgov.entity.calendar.BossEntity

interface IAddNewCalendar {
    interface IAddNewCalendarView : IBaseView {
        fun onFailed()
        fun getBossSuccess(listBoss: ArrayList<BossEntity>?)
        fun addOrEditCalendarSuccess()
    }

    interface IAddNewCalendarPresenter : IBasePresenter {
        fun getBoss()
        fun addOrEditCalendar(param:AddEditCalendarParam?,listBossSelected:ArrayList<BossEntity>)
    }
}
