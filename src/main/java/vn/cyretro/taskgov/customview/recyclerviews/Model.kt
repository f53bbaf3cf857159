package vn.cyretro.taskgov.customview.recyclerviews

/**
 * Base of the list items. viewType is a ViewTypeEnum code; it is transient, so Gson leaves it
 * out of the JSON.
 */
open class Model(@Transient var viewType: Int = ViewTypeEnum.CONTENT.code)
