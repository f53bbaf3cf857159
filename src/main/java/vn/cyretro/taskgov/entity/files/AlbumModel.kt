/*
 * Groups FileModel images under a name, with a count and a selection flag.
 */
package vn.cyretro.taskgov.entity.files

import vn.cyretro.taskgov.customview.recyclerviews.Model

class AlbumModel(
    var name: String? = null,
    var images: ArrayList<FileModel>? = ArrayList(),
    var count: Int = 0,
    var isSelected: Boolean = false,
) : Model()
