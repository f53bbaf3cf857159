/*
 * Pairs the executor list view, which receives one page of employees or null when loading fails,
 * with the presenter that fetches that page. Because listSelectedBefore defaults to an empty list,
 * callers with no earlier selection get the page in server order.
 */
package vn.cyretro.taskgov.ui.main.add.executor

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.member.EmployeeEntity

interface IExecutorContract {
    interface IExecutorView : IBaseView {
        fun getExecutorsDone(listItem: ArrayList<EmployeeEntity>?)
    }

    interface IExecutorPresenter : IBasePresenter {
        fun getExecutors(
            taskID: Int?,
            userID: String?,
            keyWord: String,
            pageIndex: Int,
            listSelectedBefore: ArrayList<EmployeeEntity> = ArrayList()
        )
    }
}
