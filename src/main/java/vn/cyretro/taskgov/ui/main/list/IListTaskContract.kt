/*
 * Pairs a view that receives one page of task details plus a total count with a presenter that
 * loads that page from a parameter entity.
 */
package vn.cyretro.taskgov.ui.main.list

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.list.ListTaskParamEntity
import vn.cyretro.taskgov.entity.task.TaskDetailEntity

interface IListTaskContract {
    /**
     * Success and failure both reach the view through successGetListTask, with an empty list and
     * zero total on failure.
     */
    interface IListTaskView : IBaseView {
        /**
         * Hàm success tải dữ liệu view
         */
        fun successGetListTask(data: ArrayList<TaskDetailEntity>?, total: Int)
    }

    interface IListTaskPresenter : IBasePresenter {
        /**
         * Hàm tải dữ liệu
         */
        fun getData(param: ListTaskParamEntity)
    }
}
