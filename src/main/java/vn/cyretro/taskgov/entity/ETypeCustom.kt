/*
 * Values for BottomSheetModel.typeCustom; that field is null when unset.
 */
package vn.cyretro.taskgov.entity

enum class ETypeCustom {
    MEMBER_ROLE,
    PROJECT_STATE,
    PROJECT_KANBAN
}
