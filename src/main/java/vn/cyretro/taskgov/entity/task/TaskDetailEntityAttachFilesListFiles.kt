/*
 * Gson TypeToken for parsing JSON into an ArrayList of nullable FileEntity.
 */
package vn.cyretro.taskgov.entity.task

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import vn.cyretro.taskgov.entity.files.FileEntity

class TaskDetailEntityAttachFilesListFiles : TypeToken<ArrayList<FileEntity?>?>()
