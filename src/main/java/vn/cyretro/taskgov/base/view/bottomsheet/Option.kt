package vn.cyretro.taskgov.base.view.bottomsheet

import android.graphics.drawable.Drawable

/**
 * One row of an option sheet, as OptionRequest.toOption makes it.
 */
class Option(val id: Int, val title: String, val icon: Drawable?)
