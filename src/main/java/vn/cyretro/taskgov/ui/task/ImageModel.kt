package vn.cyretro.taskgov.ui.task

import vn.cyretro.taskgov.entity.files.FileModel

/**
 * The image chooser hands back its picks as FileModel items; this is the name the detail screen
 * reads them under.
 */
typealias ImageModel = FileModel
