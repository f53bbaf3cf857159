/*
 * Colours a task's date labels and picks a calendar icon by how close the task is to its end date.
 * The one companion method reads status, endDate and isSelectEndTime from a TaskDetailEntity and
 * may first write its start and end text into the views. It then gives one colour to both labels
 * and one image to the optional icon. Any exception is passed to GovCommon.handleException instead
 * of propagating.
 */
package vn.cyretro.taskgov.entity.task

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import java.util.Calendar

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.enums.TaskStatusEnum
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.GovCommon

@SuppressLint("CheckResult")
class TaskBusiness {
    companion object{
        /**
         * Pass isSetText as false to recolour labels whose text is already set; a null tvFromDate
         * or ivCalendar is skipped, and a null entity does nothing at all.
         */
        fun setTextTimeColor(
            context: Context,
            tvFromDate: TextView? = null,
            tvToDate: TextView,
            entity: TaskDetailEntity?,
            isSetText: Boolean = true,
            ivCalendar: AppCompatImageView? = null
        ) {
            if (entity != null) {
                try {
                    // Black text and the default icon stay in place whenever endDate is null.
                    var colorTime = R.color.textBlack
                    var imageCalendar = R.drawable.ic_calendar_select_default
                    if (isSetText) {
                        tvFromDate?.text = entity.textStartDate
                        tvToDate.text = entity.textEndDate
                    }
                    entity.endDate?.let {
                        var status = entity.status
                        // A missing status is treated as unfinished, so the date checks below
                        // still run.
                        if (status == null) {
                            status = TaskStatusEnum.UN_FINISH.code
                        }

                        val now = Calendar.getInstance()
                        // A finished or finished-expired status sets the colour directly, without
                        // looking at any dates.
                        if (status == TaskStatusEnum.FINISHED.code) {
                            colorTime = R.color.textBlack
                            imageCalendar = R.drawable.ic_calendar_select_default
                        } else if (status == TaskStatusEnum.FINISH_EXPIRED.code) {
                            // Quá hạn
                            colorTime = R.color.statusOutOfDate
                            imageCalendar = R.drawable.ic_calendar_expire
                        } else {
                            // Days are compared as yyyyMMdd integers, so a later day always gives
                            // a larger number and today being larger means the end day has passed.
                            // If today cannot be formatted, the empty fallback makes toInt throw,
                            // and the catch below handles it.
                            if ((DateTimeUtil.convertDateToString(now.time, "yyyyMMdd")
                                    ?: "").toInt() > DateTimeUtil.convertDateTime(
                                    it, "yyyyMMdd"
                                ).toInt()
                            ) {
                                // Quá hạn
                                colorTime = R.color.statusOutOfDate
                                imageCalendar = R.drawable.ic_calendar_expire
                            } else {
                                // Today is the end day: the task is due, unless a specific end
                                // time was chosen and has already passed.
                                if ((DateTimeUtil.convertDateToString(now.time, "yyyyMMdd")
                                        ?: "").toInt() == DateTimeUtil.convertDateTime(
                                        it, "yyyyMMdd"
                                    ).toInt()
                                ) {
                                    // Đến hạn
                                    if (entity.isSelectEndTime == true) {
                                        val endDate = DateTimeUtil.convertStringToCalendar(
                                            entity.endDate
                                        )
                                        // If convertStringToCalendar returns null, neither branch
                                        // runs and the black default stays.
                                        if (endDate != null) {
                                            // A positive difference in milliseconds means the
                                            // current moment is past the chosen end time, so the
                                            // task is overdue.
                                            val diff = now.timeInMillis - endDate.timeInMillis
                                            // Nếu là ngày đã qua
                                            if (diff > 0) {
                                                // Quá hạn
                                                colorTime = R.color.statusOutOfDate
                                                imageCalendar = R.drawable.ic_calendar_expire
                                            } else {
                                                // Đến hạn
                                                colorTime = R.color.statusDueDate
                                                imageCalendar = R.drawable.ic_calendar_due_date

                                            }
                                        }
                                    } else {
                                        // Đến hạn
                                        colorTime = R.color.statusDueDate
                                        imageCalendar = R.drawable.ic_calendar_due_date
                                    }
                                } else {
                                    // The end day is still ahead, so the task keeps the normal
                                    // colour and icon.
                                    colorTime = R.color.textBlack
                                    imageCalendar = R.drawable.ic_calendar_select_default
                                }
                            }
                        }
                    }
                    // ContextCompat turns the colour resource id into a colour value, and both
                    // labels always get the same one.
                    tvFromDate?.setTextColor(ContextCompat.getColor(context, colorTime))
                    tvToDate.setTextColor(
                        ContextCompat.getColor(
                            context, colorTime
                        )
                    )
                    ivCalendar?.setImageResource(imageCalendar)
                } catch (ex: Exception) {
                    // Handing the error on here means a failed date conversion does not propagate,
                    // and the views keep their earlier colour and icon.
                    GovCommon.handleException(ex)
                }
            }
        }
    }
}
