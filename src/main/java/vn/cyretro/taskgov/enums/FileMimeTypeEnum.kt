/*
 * Six file-type categories, as plain constants with no codes or lookup.
 */
package vn.cyretro.taskgov.enums

enum class FileMimeTypeEnum {
    DOC,
    EXCEL,
    PDF,
    POWERPOINT,
    IMAGE,
    UNKNOWN
}
