/*
 * Pairs an optional task ID with an optional RemindTask, and either may be null.
 */
package vn.cyretro.taskgov.events

import vn.cyretro.taskgov.entity.task.RemindTask

class TaskRemindEvent(val taskId: Int?, val remindTask: RemindTask?)
