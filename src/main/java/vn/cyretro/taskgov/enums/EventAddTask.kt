package vn.cyretro.taskgov.enums

import vn.cyretro.taskgov.entity.task.TaskDetailEntity

/**
 * Event: Xử lý các sự kiện
 */
class EventAddTask(val taskItem: TaskDetailEntity)
