/*
 * Gson model of one notification as returned by the server; most fields keep their JSON names,
 * annotated ones map capitalised keys to lowercase properties, and mExtraData exposes the
 * ExtraData string as an ExtraDataRaw.
 */
package vn.cyretro.taskgov.entity.notification

import com.google.gson.annotations.SerializedName

import vn.cyretro.taskgov.utils.GovCommon

class NotificationEntity(
    @SerializedName("NotificationID") var notificationID: Int? = null,

    var ModelID: Any? = null,

    var Message: String? = null,

    //action
    var Action: String? = null,

    var SubsystemCode: Any? = null,

    var IsNew: Boolean? = null,

    var NotificationLink: String? = null,

    //đã xem
    @SerializedName("IsView") var isView: Boolean? = null,

    var UserID: String? = null,

    var FullName: String? = null,

    var RemindDate: String? = null,

    var ExtraData: String? = null,

    var Type: Int? = null,

    @SerializedName("NotificationTextVN") var notificationTextVN: String? = null,

    var TenantID: String? = null,

    @SerializedName("CreatedDate") var createdDate: String? = null,

    var CreatedBy: String? = null,

    var ModifiedDate: String? = null,

    var ModifiedBy: String? = null,

    var EditVersion: String? = null,

    var State: Int? = null,

    var OldData: Any? = null,

    var PassWarningCode: Any? = null
) {

    // Parsed from ExtraData on every read; the stored value is not used by the getter
    var mExtraData: ExtraDataRaw? = null
        get() {
            // A null or empty ExtraData skips parsing and falls through to null.
            if (!ExtraData.isNullOrEmpty()) {
                // Any exception from parsing is caught, so malformed JSON yields null instead of
                // propagating.
                try {
                    // The elvis fallback only satisfies the non-null parameter type, because the
                    // check above already rules out null.
                    return GovCommon.convertJsonToObject(
                        ExtraData ?: "",
                        ExtraDataRaw::class.java
                    )
                } catch (e: Exception) {
                }
            }
            return null
        }
}
