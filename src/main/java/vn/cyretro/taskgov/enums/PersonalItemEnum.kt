/*
 * Describes the rows of the personal screen. Each constant holds a label string resource, an
 * optional drawable icon, a haveLine flag that is true only for SETTING, and a numeric code from 1
 * to 6. enumOf turns a stored code back into a row. getListItem decides which rows are offered and
 * in what order.
 */
package vn.cyretro.taskgov.enums

import vn.cyretro.taskgov.R

/**
 * item danh sách trong màn hình cá nhân
 */
enum class PersonalItemEnum(val text: Int, val icon: Int?, val haveLine: Boolean, val code: Int = 0) {
    SETTING(
        text = R.string.personal_setting,
        icon = R.drawable.ic_personal_setting,
        haveLine = true,
        code = 1
    ),
    MISA_REPORT(
        text = R.string.personal_misa_report,
        icon = R.drawable.ic_personal_misa_notification,
        haveLine = false,
        code = 2
    ),
    RATE_APP(
        text = R.string.personal_rate_app,
        icon = R.drawable.ic_personal_rate,
        haveLine = false,
        code = 3
    ),
    FEEDBACK(
        text = R.string.personal_feed_back,
        icon = R.drawable.ic_personal_feedback,
        haveLine = false,
        code = 4
    ),
    APP_INFO(
        text = R.string.personal_app_info,
        icon = R.drawable.ic_personal_app_info,
        haveLine = false,
        code = 5
    ),
    LOGOUT(
        text = R.string.personal_log_out,
        icon = R.drawable.ic_personal_logout,
        haveLine = false,
        code = 6
    );

    companion object {
        val DEFAULT = SETTING

        /**
         * Falls back to SETTING instead of null, so a null code or an unknown one such as 0 or 7
         * yields the settings row.
         */
        fun enumOf(code: Int?): PersonalItemEnum {
            for (item in values()) {
                if (code != null && item.code == code) {
                    return item
                }
            }
            return DEFAULT
        }

        /**
         * Builds a new list on each call with only three of the six rows, so SETTING, MISA_REPORT
         * and FEEDBACK are left out.
         */
        fun getListItem(): ArrayList<PersonalItemEnum> {
            return arrayListOf(
                RATE_APP,
                APP_INFO,
                LOGOUT
            )
        }
    }
}
