package vn.cyretro.taskgov.ui.main.add.maincontent

import vn.cyretro.taskgov.base.presenter.IBasePresenter
import vn.cyretro.taskgov.base.presenter.IBaseView

/**
 * Contract between the main tab screen and the presenter that fetches the new-notification count.
 */
interface IMainFragmentContract {
    interface IMainFragmentView : IBaseView {
        /**
         * Cập nhật số thông báo mới
         * @param numberNew Số thông báo mới
         */
        fun updateNewNotifyNumber(numberNew: Int)
    }

    interface IMainFragmentPresenter : IBasePresenter {
        /**
         * Lấy danh sách thông báo
         */
        fun getListNotification()
    }
}
