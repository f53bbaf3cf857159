/*
 * Pairs a nullable task id with a nullable star rating.
 */
package vn.cyretro.taskgov.entity.task.param

data class UpdateRatingBarParam(
    var TaskID: Int? = null,
    var RatingStar: Int? = null
)
