package vn.cyretro.taskgov.entity.notification

import com.google.gson.annotations.SerializedName

/**
 * Được sử dụng để get danh sách thông báo
 */
data class ListNotificationDataEntity(

    @SerializedName("NumberDisplay") var numberDisplay: Int? = null,
    @SerializedName("Data") var data: ArrayList<NotificationEntity>? = arrayListOf()
)
