/*
 * Links the leader-loading presenter and its view. getLeader takes the previously selected
 * employees, which default to an empty list. The view receives results through getLeaderDone or is
 * notified through onFailed.
 */
package vn.cyretro.taskgov.ui.main.add.leader

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.member.EmployeeEntity

interface ILeaderContract {
    interface IExecutorPresenter : IBasePresenter {
        fun getLeader(listSelectedBefore: ArrayList<EmployeeEntity> = arrayListOf())
    }

    interface IExecutorView : IBaseView {
        fun getLeaderDone(listItem: ArrayList<EmployeeEntity>?)
        fun onFailed()
    }
}
