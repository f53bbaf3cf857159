/*
 * Lists time-range filter choices, each with a title string resource and a code from 0 to 19 with
 * no gaps.
 */
package vn.cyretro.taskgov.enums

import vn.cyretro.taskgov.R

enum class TimeFilterEnum constructor(val title: Int, val code: Int = 0) {
    TODAY(R.string.today, 0),
    LAST_DAY(R.string.last_day, 1),
    THIS_WEEK(R.string.this_week, 2),
    LAST_WEEK(R.string.last_week, 3),
    NEXT_WEEK(R.string.next_week, 4),
    THIS_MONTH(R.string.this_month, 5),
    LAST_MONTH(R.string.last_month, 6),
    NEXT_MONTH(R.string.next_month, 7),
    THIS_QUARTER(R.string.this_quarter, 8),
    LAST_QUARTER(R.string.last_quarter, 9),
    QUARTER_1(R.string.quarter_1, 10),
    QUARTER_2(R.string.quarter_2, 11),
    QUARTER_3(R.string.quarter_3, 12),
    QUARTER_4(R.string.quarter_4, 13),
    THIS_YEAR(R.string.this_year, 14),
    LAST_YEAR(R.string.last_year, 15),
    LAST_7_DAYS(R.string.last_7_days, 16),
    LAST_30_DAYS(R.string.last_30_days, 17),
    CUSTOM(R.string.option, 18),
    /**
     * TOMORROW comes after CUSTOM and has the highest code, 19, so code order still matches
     * declaration order.
     */
    TOMORROW(R.string.tomorrow, 19)
    ;

    companion object {
        val DEFAULT: TimeFilterEnum = TODAY

        /**
         * Null or any code outside 0 to 19 yields TODAY, so an unmatched code looks the same as a
         * real TODAY selection.
         */
        fun enumOf(code: Int?): TimeFilterEnum {
            for (tfe in values()) {
                if (tfe.code == code) {
                    return tfe
                }
            }
            return DEFAULT
        }
    }
}
