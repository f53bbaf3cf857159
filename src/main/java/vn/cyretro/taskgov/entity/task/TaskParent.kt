package vn.cyretro.taskgov.entity.task

/**
 * The parent of a task in the task detail response; no field of it is read.
 */
class TaskParent
