package vn.cyretro.taskgov.entity.task.param

/**
 * Class tham số cho check version
 */
data class CheckVersionParam(
        var VersionApp: Double? = 0.0,
        var Platform: Int? = 0,
        var Type : Int? = 0
)
