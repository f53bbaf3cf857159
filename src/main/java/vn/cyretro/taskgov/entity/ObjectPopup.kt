/*
 * Describes one option in a popup list, with its label, code, colors and selection state.
 */
package vn.cyretro.taskgov.entity

import com.google.gson.annotations.SerializedName

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.customview.recyclerviews.Model

/**
 * textColor defaults to a color resource ID, whereas priorityColor is a string.
 */
class ObjectPopup(
    var option: String? = null,
    var textColor: Int? = R.color.textBlack,
    var code: Int? = null,
    var isSelected: Boolean = false,
    @SerializedName("PriorityColor") var priorityColor: String? = null,
    var display: Int? = null
) : Model()
