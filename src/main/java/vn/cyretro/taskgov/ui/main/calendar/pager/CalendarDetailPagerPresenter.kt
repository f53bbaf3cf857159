/*
 * Loads and deletes calendar entries for the calendar pager screen and forwards the results to its
 * view. Both calls go through the model's async helper with a callback. deleteCalendar shows and
 * hides a loading dialog around the request and hands back the list position. getListCalendar
 * turns the server's grouped response into one titled CalendarByUserIDEntity per non-empty group.
 * Any exception thrown while starting a request goes to GovCommon.handleException.
 */
package vn.cyretro.taskgov.ui.main.calendar.pager

import com.chinalwb.are.android.inner.Html

import io.reactivex.disposables.CompositeDisposable

import java.util.Calendar

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.ICallbackResponse
import vn.cyretro.taskgov.base.model.BaseModel
import vn.cyretro.taskgov.base.presenter.BasePresenter
import vn.cyretro.taskgov.entity.calendar.CalendarByUserIDEntity
import vn.cyretro.taskgov.entity.calendar.ListCalendarEntity
import vn.cyretro.taskgov.entity.calendar.ListCalendarParam
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.GovCommon

class CalendarDetailPagerPresenter(
    view: ICalendarDetailPager.ICalendarDetailPagerView, compositeDisposable: CompositeDisposable
) : BasePresenter<ICalendarDetailPager.ICalendarDetailPagerView, BaseModel>(
    view, compositeDisposable
), ICalendarDetailPager.ICalendarDetailPagerPresenter {

    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * positionCalendar is not sent to the server; it is passed back to deleteCalendarSuccess so
     * the view knows which row to remove. The loading dialog is hidden on both success and
     * failure.
     */
    override fun deleteCalendar(scheduleID: Int?, positionCalendar: Int) {
        try {
            getModel()?.async(this, getApiService().deleteCalendar(scheduleID), object : ICallbackResponse<Any> {
                override fun onStart() {
                    view.showDialogLoading()
                    super.onStart()
                }

                override fun onSuccess(response: Any?) {
                    view.deleteCalendarSuccess(positionCalendar)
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


    /**
     * Lấy danh sách lịch đối với pv
     */
    override fun getListCalendar(param: ListCalendarParam, userID: String?) {

        try {
            // The userID argument is not used; only param reaches the request.
            getModel()?.async(this, getApiService().getListCalendarByBoss(param),
                object : ICallbackResponse<Any?> {
                    override fun onSuccess(response: Any?) {
                        val listCalendarEntity = ArrayList<CalendarByUserIDEntity>()
                        // The response is cast unchecked to a list of groups of entries. A null
                        // response yields an empty result list, which is still passed to the view.
                        val listCalendarEntityGroup = response as List<List<ListCalendarEntity>>?
                        if (listCalendarEntityGroup != null) {
                            for (list in listCalendarEntityGroup) {
                                // Empty groups are skipped because the title comes from the
                                // group's first entry; for example, groups of sizes 2, 0 and 3
                                // produce two headers.
                                if (list.isEmpty()) {
                                    continue
                                }
                                var contentTitle: Any?
                                val calendarEntity = list[0]
                                val currentDate = DateTimeUtil.convertStringToCalendar(calendarEntity.fromDate)
                                currentDate?.get(Calendar.DAY_OF_WEEK)
                                // Gives the display date of the group's first entry in dd/MM/yyyy
                                // form, passing a missing fromDate as an empty string. It fills
                                // the placeholder of whichever title string is chosen below.
                                val currentDayOfMonth = DateTimeUtil.convertDateTime(
                                    calendarEntity.fromDate ?: "",
                                    "dd/MM/yyyy"
                                )
                                // The title checks run in order. A compareDate result of 0 against
                                // now picks the today string. Next comes an isYesterday check. The
                                // same check with its arguments swapped picks the tomorrow string.
                                // Otherwise the plain date string is used.
                                if (GovCommon.compareDate(
                                        DateTimeUtil.convertStringToCalendar(calendarEntity.fromDate)?.time,
                                        Calendar.getInstance().time
                                    ) == 0
                                ) {
                                    // The today, yesterday and tomorrow strings are passed through
                                    // Html.fromHtml after formatting, while the plain date string
                                    // is only formatted.
                                    val titleHeaderToday =
                                        mContext.getString(R.string.date_time_display_calendar_today)
                                    val format = String.format(titleHeaderToday, currentDayOfMonth)
                                    contentTitle = Html.fromHtml(format)
                                } else if (GovCommon.isYesterday(
                                        DateTimeUtil.convertStringToCalendar(calendarEntity.fromDate)?.time,
                                        Calendar.getInstance().time
                                    )
                                ) {
                                    val titleHeaderYesterday =
                                        mContext.getString(R.string.date_time_display_calendar_yesterday)
                                    val format = String.format(titleHeaderYesterday, currentDayOfMonth)
                                    contentTitle = Html.fromHtml(format)
                                } else if (GovCommon.isYesterday(
                                        Calendar.getInstance().time,
                                        DateTimeUtil.convertStringToCalendar(calendarEntity.fromDate)?.time
                                    )
                                ) {
                                    val titleHeaderTomorrow =
                                        mContext.getString(R.string.date_time_display_calendar_tomorrow)
                                    val format = String.format(titleHeaderTomorrow, currentDayOfMonth)
                                    contentTitle = Html.fromHtml(format)
                                } else {
                                    val titleHeader = mContext.getString(R.string.date_time_display_calendar_2)
                                    contentTitle =   String.format(titleHeader, currentDayOfMonth)
                                }
                                // contentTitle is stored through toString, so the header keeps
                                // only its text. The whole group list travels with it as entity.
                                listCalendarEntity.add(CalendarByUserIDEntity(contentTitle.toString(),entity = list))
                            }
                        }
                        // This line is reached even when no groups were usable, so on success the
                        // view always gets a list.
                        view.getListCalendarSuccess(listCalendarEntity)
                    }

                    // Unlike deleteCalendar, a failure here does not touch the loading dialog.
                    override fun onFail(error: String?) {
                        view.onFailed()
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
