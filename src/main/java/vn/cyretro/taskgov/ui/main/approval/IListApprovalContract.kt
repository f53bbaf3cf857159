/*
 * Pairs the approval-list view with its presenter: getData loads tasks for a ListTaskParamEntity,
 * and the view receives a possibly null list and a total count.
 */
package vn.cyretro.taskgov.ui.main.approval

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.list.ListTaskParamEntity
import vn.cyretro.taskgov.entity.task.TaskDetailEntity

interface IListApprovalContract {
    interface IListApprovalView : IBaseView {
        fun successGetListTask(data: ArrayList<TaskDetailEntity>?, total: Int)
    }

    interface IListApprovalPresenter : IBasePresenter {
        fun getData(param: ListTaskParamEntity)
    }
}
