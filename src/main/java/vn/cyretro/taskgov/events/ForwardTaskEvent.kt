/*
 * Holds one non-null TaskDetailEntity in a read-only property.
 */
package vn.cyretro.taskgov.events

import vn.cyretro.taskgov.entity.task.TaskDetailEntity

class ForwardTaskEvent(val taskDetailEntity: TaskDetailEntity)
