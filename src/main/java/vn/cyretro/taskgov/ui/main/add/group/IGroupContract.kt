/*
 * Links the group search presenter and its view. The presenter fetches one page of groups by
 * keyword, and the view receives that page, or null when loading fails.
 */
package vn.cyretro.taskgov.ui.main.add.group

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView
import vn.cyretro.taskgov.entity.task.GroupEntity

interface IGroupContract {
    interface IGroupPresenter : IBasePresenter {
        fun getGroups(keyWord: String, pageIndex: Int, listSelectedBefore: ArrayList<GroupEntity>)
    }

    interface IGroupView : IBaseView {
        fun getGroupsDone(listItem: ArrayList<GroupEntity>?)
    }
}
