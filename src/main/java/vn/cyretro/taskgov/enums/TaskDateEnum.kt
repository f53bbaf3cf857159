/*
 * Defines the date-range choices for task filtering, each pairing a label string resource with an
 * integer code from 0 to 10. enumOf maps a stored code back to a choice and defaults to EMPTY. The
 * three list builders turn choices into TaskFilterItemEntity rows whose labels are resolved
 * through the given Context. Each builder makes a fresh list with its own selection and order.
 */
package vn.cyretro.taskgov.enums

import android.content.Context
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.entity.list.TaskFilterItemEntity

enum class TaskDateEnum(val text: Int, val code: Int = 0) {
    /**
     * EMPTY (code 0) is both the "all" choice and the fallback that enumOf returns for unknown
     * codes.
     */
    EMPTY(text = R.string.all, code = 0),
    THIS_WEEK(text = R.string.this_week, code = 1),
    LAST_WEEK(text = R.string.last_week, code = 2),
    THIS_MONTH(text = R.string.this_month, code = 3),
    LAST_MONTH(text = R.string.last_month, code = 4),
    THIS_QUARTER(text = R.string.this_quarter, code = 5),
    LAST_QUARTER(text = R.string.last_quarter, code = 6),
    THIS_YEAR(text = R.string.this_year, code = 7),
    LAST_YEAR(text = R.string.last_year, code = 8),
    CUSTOM(text = R.string.option, code = 9),
    /**
     * NONE has code 10 and appears only in getListItem, not in the calendar or report lists.
     */
    NONE(text = R.string.task_date_none, code = 10);

    companion object {
        val DEFAULT = EMPTY

        /**
         * Linear scan. A null or unmatched code, for example 11, returns EMPTY rather than
         * failing.
         */
        fun enumOf(code: Int?): TaskDateEnum {
            for (item in values()) {
                if (code != null && item.code == code) {
                    return item
                }
            }
            return DEFAULT
        }

        /**
         * Emits every constant in declaration order, codes 0 through 10, so the list has eleven
         * rows, including EMPTY and NONE.
         */
        fun getListItem(context: Context): ArrayList<TaskFilterItemEntity> {
            val listResult = arrayListOf<TaskFilterItemEntity>()
            values().forEach {
                // enumOf(it.code) gives back the same constant here, because every code is
                // distinct.
                listResult.add(TaskFilterItemEntity(it.code, context.getString(enumOf(it.code).text)))
            }
            return listResult
        }

        // Danh sách hiển thị dữ liệu ở timeRange trong màn hình lịch
        fun getListItemCalendar(context: Context): ArrayList<TaskFilterItemEntity> {
            // Nine rows: the current-period ranges from week to year first, then the
            // previous-period ranges in the same order, then CUSTOM. EMPTY and NONE are left out.
            val listResult = arrayListOf<TaskFilterItemEntity>()
            // Tuần
            listResult.add(TaskFilterItemEntity(THIS_WEEK.code, context.getString(enumOf(THIS_WEEK.code).text)))

            // Tháng
            listResult.add(TaskFilterItemEntity(THIS_MONTH.code, context.getString(enumOf(THIS_MONTH.code).text)))

            // Quý
            listResult.add(TaskFilterItemEntity(THIS_QUARTER.code, context.getString(enumOf(THIS_QUARTER.code).text)))

            // Năm
            listResult.add(TaskFilterItemEntity(THIS_YEAR.code, context.getString(enumOf(THIS_YEAR.code).text)))

            //----------------------------------------/

            // Tuần Trước
            listResult.add(TaskFilterItemEntity(LAST_WEEK.code, context.getString(enumOf(LAST_WEEK.code).text)))

            // Tháng Trước
            listResult.add(TaskFilterItemEntity(LAST_MONTH.code, context.getString(enumOf(LAST_MONTH.code).text)))

            // Quý Trước
            listResult.add(TaskFilterItemEntity(LAST_QUARTER.code, context.getString(enumOf(LAST_QUARTER.code).text)))

            // Năm Trước
            listResult.add(TaskFilterItemEntity(LAST_YEAR.code, context.getString(enumOf(LAST_YEAR.code).text)))

            // Tùy chỉnh
            listResult.add(TaskFilterItemEntity(CUSTOM.code, context.getString(enumOf(CUSTOM.code).text)))

            // Callers receive the rows in exactly this insertion order, with current periods at
            // indexes 0 to 3, previous periods at 4 to 7 and CUSTOM at 8.
            return listResult
        }

        // Danh sách hiển thị dữ liệu ở timeRange trong màn hình báo cáo
        fun getListItemReport(context: Context): ArrayList<TaskFilterItemEntity> {
            // Eight rows that follow each period with its previous one, except for the week.
            // Unlike the calendar list, this one has no LAST_WEEK, and EMPTY and NONE are also
            // absent.
            val listResult = arrayListOf<TaskFilterItemEntity>()
            // Tuần
            listResult.add(TaskFilterItemEntity(THIS_WEEK.code, context.getString(enumOf(THIS_WEEK.code).text)))

            // Tháng
            listResult.add(TaskFilterItemEntity(THIS_MONTH.code, context.getString(enumOf(THIS_MONTH.code).text)))

            // Tháng trước
            listResult.add(TaskFilterItemEntity(LAST_MONTH.code, context.getString(enumOf(LAST_MONTH.code).text)))

            // Quý
            listResult.add(TaskFilterItemEntity(THIS_QUARTER.code, context.getString(enumOf(THIS_QUARTER.code).text)))

            // Quý trước
            listResult.add(TaskFilterItemEntity(LAST_QUARTER.code, context.getString(enumOf(LAST_QUARTER.code).text)))

            // Năm
            listResult.add(TaskFilterItemEntity(THIS_YEAR.code, context.getString(enumOf(THIS_YEAR.code).text)))

            // Năm trước
            listResult.add(TaskFilterItemEntity(LAST_YEAR.code, context.getString(enumOf(LAST_YEAR.code).text)))

            // Tùy chỉnh
            listResult.add(TaskFilterItemEntity(CUSTOM.code, context.getString(enumOf(CUSTOM.code).text)))
            return listResult
        }
    }
}
