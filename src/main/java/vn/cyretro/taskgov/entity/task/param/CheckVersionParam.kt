package vn.cyretro.taskgov.entity.task.param

import com.google.gson.annotations.SerializedName

/**
 * Class tham số cho check version
 */
data class CheckVersionParam(
        @SerializedName("VersionApp") var versionApp: Double? = 0.0,
        @SerializedName("Platform") var platform: Int? = 0,
        var Type : Int? = 0
)
