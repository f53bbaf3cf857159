package vn.cyretro.taskgov.entity.notification

/**
 * Được sử dụng để get danh sách thông báo
 */
data class ListNotificationDataEntity(

    var NumberDisplay: Int? = null,
    var Data: ArrayList<NotificationEntity>? = arrayListOf()
)
