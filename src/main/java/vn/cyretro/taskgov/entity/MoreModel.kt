package vn.cyretro.taskgov.entity

/**
 * IsSelect is nullable, so callers must handle null separately from false.
 */
data class MoreModel (
    var Icon : Int? = null,
    var Text : String? = null,
    var ID : Int? = null,
    var IsSelect : Boolean? = null
        )
