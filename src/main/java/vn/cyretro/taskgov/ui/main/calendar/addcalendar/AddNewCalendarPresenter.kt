/*
 * Presenter behind the add-calendar screen: it loads the leaders of the cached user's organization
 * unit, and it saves one calendar entry per selected leader in a single request. Both calls go
 * through model.async with callbacks that report back to the view. Any exception thrown while
 * building a request is passed to GovCommon.handleException instead of propagating.
 */
package vn.cyretro.taskgov.ui.main.calendar.addcalendar

import io.reactivex.disposables.CompositeDisposable

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.entity.calendar.AddEditCalendarParam
import vn.cyretro.taskgov.entity.calendar.BossEntity
import vn.cyretro.taskgov.utils.DateTimeUtil.Companion.convertDateTime
import vn.cyretro.taskgov.utils.GovCommon

class AddNewCalendarPresenter(view: IAddNewCalendar.IAddNewCalendarView, compositeDisposable: CompositeDisposable) :
    BasePresenter<IAddNewCalendar.IAddNewCalendarView, BaseModel>(
        view,
        compositeDisposable
    ), IAddNewCalendar.IAddNewCalendarPresenter {
    override fun getBoss() {
        try {
            val user = GovCommon.getCacheUser()
            // The leader list is scoped to the organization unit of the cached user, and a null
            // response is still forwarded to getBossSuccess.
            model?.async(this, apiService.getListLeader(user.organizationUnitID),
                object :
                    ICallbackResponse<ArrayList<BossEntity>> {
                    override fun onSuccess(response: ArrayList<BossEntity>?) {
                        view.getBossSuccess(response)
                    }

                    override fun onFail(error: String?) {
                        view.onFailed()
                    }

                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun addOrEditCalendar(param: AddEditCalendarParam?, listBossSelected:ArrayList<BossEntity>) {
        try {
            var listParam = arrayListOf<AddEditCalendarParam>()
            // Builds the shared start text from the resource pattern, using the start date
            // reformatted to yyyy-MM-dd and the start time. This text is the same for every entry.
            var timeString = String.format(mContext.getString(R.string.param_start_time_date),param?.startDate?.let { convertDateTime(it, "yyyy-MM-dd") },param?.startTime)
            // Each selected boss gets a copy of the shared fields with that boss's name, user ID
            // and job title, so three bosses produce three entries. An empty selection still sends
            // an empty list.
            for (boss in listBossSelected) {
                var paramModel = AddEditCalendarParam(param?.startDate,param?.content,param?.startTime,param?.location,param?.state,boss.fullName,boss.userID,param?.scheduleID,timeString,boss?.jobTitleName)
                listParam.add(paramModel)
            }
            model?.async(this, apiService.addEditCalendarByBossID(listParam),
                object :
                    ICallbackResponse<ArrayList<Any>> {
                    // The loading dialog opened here is closed in both onSuccess and onFail.
                    override fun onStart() {
                        view.showDialogLoading()
                        super.onStart()
                    }

                    override fun onSuccess(response: ArrayList<Any>?) {
                        view.addOrEditCalendarSuccess()
                        view.hideDialogLoading()
                    }

                    override fun onFail(error: String?) {
                        view.onFailed()
                        view.hideDialogLoading()
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun createModel(): BaseModel = BaseModel()

}
