package vn.cyretro.taskgov.entity.other

/**
 * The user's permissions; the app reads only the envelope's Success.
 */
class PermissionResponse
