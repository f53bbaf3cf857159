/*
 * Three file kinds, each paired with a fixed integer code.
 */
package vn.cyretro.taskgov.entity.files

enum class EFileType(val code: Int) {
    IMAGE(1),
    FILE(2),
    CAMERA_IMAGE(3)
}
