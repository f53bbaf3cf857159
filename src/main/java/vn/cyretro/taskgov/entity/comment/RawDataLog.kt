package vn.cyretro.taskgov.entity.comment

/**
 * Both fields are nullable and default to null; check before display.
 */
class RawDataLog (var FullName: String? = null, var Comment: String? = null)
