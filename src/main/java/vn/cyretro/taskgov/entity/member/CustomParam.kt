package vn.cyretro.taskgov.entity.member

/**
 * TaskID defaults to -1 and UserID to null when not supplied; both stay mutable.
 */
data class CustomParam (
    var TaskID : Int=-1,
    var UserID: String? =null,
)
