/*
 * Wraps a read-only but nullable FileModel reference, so receivers must handle null.
 */
package vn.cyretro.taskgov.events

import vn.cyretro.taskgov.entity.files.FileModel

class EventRemoveFile(val fileModel: FileModel?)
