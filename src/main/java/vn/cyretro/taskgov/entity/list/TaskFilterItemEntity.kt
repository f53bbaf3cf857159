package vn.cyretro.taskgov.entity.list

/**
 * One choice of a list filter: its enum code, its text and an optional icon resource.
 */
data class TaskFilterItemEntity(
    var id: Int,
    var text: String,
    var icon: Int? = null
)
