/*
 * Wraps a required TaskDetailEntity that cannot be reassigned after construction.
 */
package vn.cyretro.taskgov.events

import vn.cyretro.taskgov.entity.task.TaskDetailEntity

class OnCloneTaskEvent(val taskDetailEntity: TaskDetailEntity)
