package vn.cyretro.taskgov.ui.main.add.maincontent

import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.entity.notification.ListNotificationDataEntity
import vn.cyretro.taskgov.entity.notification.ListNotificationParam
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.GovCommon

/**
 * Fetches the notification list only to read how many new notifications to show on the badge.
 */
class MainFragmentPresenter(
    view: IMainFragmentContract.IMainFragmentView,
    disposable: CompositeDisposable
) : BasePresenter<IMainFragmentContract.IMainFragmentView, BaseModel>(view, disposable),
    IMainFragmentContract.IMainFragmentPresenter {
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    override fun getListNotification() {
        try {
            // If formatting returns null or empty, the request is sent with this empty value.
            var dateParam: String = ""
            // Current time with milliseconds and a zone offset.
            val dateTime: String? = DateTimeUtil.convertDateToString(
                Calendar.getInstance().time,
                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
            )
            if (!dateTime.isNullOrEmpty()) {
                dateParam = dateTime
            }

            val param = ListNotificationParam(
                0, dateParam, null, false,
                0, ListNotificationParam.ALL_NOTIFY
            )
            // If model is null, no request is made and the badge stays as it is.
            model?.async(
                this,
                apiService.getListNotification(param),
                object : ICallbackResponse<ListNotificationDataEntity> {

                    override fun onError(e: Throwable) {
                        super.onError(e)

                    }

                    override fun onErrorNetwork() {
                        super.onErrorNetwork()
                    }

                    override fun onFail(error: String?) {

                    }

                    override fun onFail(code: Int) {
                        super.onFail(code)
                    }

                    override fun onFinish() {
                        super.onFinish()

                    }

                    override fun onStart() {
                        super.onStart()
                    }

                    override fun onSuccess(response: ListNotificationDataEntity?) {
                        if (response != null) {
                            // Only a positive numberDisplay updates the badge. A null or zero
                            // value leaves the current count unchanged.
                            if ((response.numberDisplay ?: 0) > 0) {
                                //chỉ định số thông báo mới
                                view.updateNewNotifyNumber(response.numberDisplay ?: 0)
                            }
                        }
                    }

                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
