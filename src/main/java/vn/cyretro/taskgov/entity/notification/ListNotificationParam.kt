/*
 * Request body for a notification list query, where Gson sends offsetDate as MaxDate and viewType
 * as QuickFilter, and the defaults come from the companion values.
 */
package vn.cyretro.taskgov.entity.notification

import com.google.gson.annotations.SerializedName

/**
 * Được sử dụng để lấy ds thông báo
 */
data class ListNotificationParam(
    var Limit: Int = SIZE,
    @SerializedName("MaxDate") var offsetDate: String,
    var AppCode: String? = "TASKGOV",
    var IsPaging: Boolean = false,
    var NumberDisplay: Int = 0,
    @SerializedName("QuickFilter") var viewType: Int = ALL_NOTIFY
) {
    /**
     * These are mutable vars read when a param is built, so changing them alters the defaults of
     * every param constructed afterwards.
     */
    companion object {
        var ALL_NOTIFY = 0
        var UNREAD_NOTIFY = 2
        var SIZE = 20
    }
}
