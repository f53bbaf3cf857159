/*
 * Pairs the two halves of the child-task weight screen: the presenter fetches the children of a
 * parent id and saves their weights, and the view receives the fetched list and is told when a
 * save succeeds.
 */
package vn.cyretro.taskgov.ui.childtaskproportion

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.entity.task.param.SaveTaskWeightParam

interface IChildTaskProportionContract {

    interface IChildTaskProportionPresenter : IBasePresenter {
        fun getListChildTask(parentId : Int)
        fun saveTaskWeight(body : SaveTaskWeightParam)
    }

    interface IChildTaskProportionView : IBaseView {
        fun onGetChildTaskSuccess(list : ArrayList<TaskDetailEntity>)
        fun onSaveTaskWeightSuccess()
    }
}
