package vn.cyretro.taskgov.entity

import java.io.Serializable

import vn.cyretro.taskgov.customview.recyclerviews.Model
import vn.cyretro.taskgov.entity.task.RemindTask

/**
 * type defaults to the TEXT code and is handed to Model at construction. Serializable lets it
 * travel in a Bundle.
 */
data class BottomSheetModel(
    var title: String? = null,
    var detail: String? = null,
    var icon: Int? = null,
    var iconSelect: Int? = null,
    var key: Int? = null,
    // The lists build their rows by key and read them back by value.
    var value: Int? = key,
    var isSelected: Boolean = false,
    var type: Int = EBottomSheetType.TEXT.code,
    var color: Int = 0,
    var typeCustom: ETypeCustom? = null,
    var remindTask: RemindTask? = null
) : Model(type), Serializable {
}
