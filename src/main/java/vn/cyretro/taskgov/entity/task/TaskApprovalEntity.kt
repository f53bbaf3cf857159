package vn.cyretro.taskgov.entity.task

/**
 * Result of saving a task approval; the app reads only the envelope.
 */
class TaskApprovalEntity
