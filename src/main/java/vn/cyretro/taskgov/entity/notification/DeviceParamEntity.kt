/*
 * Carries a user's current and previous device tokens, with the device type defaulting to 1.
 */
package vn.cyretro.taskgov.entity.notification

data class DeviceParamEntity(
    var UserID: String? = null,
    var DeviceTokenID: String? = null,
    var OldDeviceTokenID: String? = null,
    var DeviceType: Int = 1
)
