/*
 * Holds a user's ID, email and full name, each nullable and null by default.
 */
package vn.cyretro.taskgov.entity.task

class TagUser(
    var UserID: String? = null,
    var Email: String? = null,
    var FullName: String? = null
)
