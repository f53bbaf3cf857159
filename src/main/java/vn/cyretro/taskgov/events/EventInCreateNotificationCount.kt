/*
 * Carries one non-null NotificationEntity, fixed at construction because the property is
 * read-only.
 */
package vn.cyretro.taskgov.events

import vn.cyretro.taskgov.entity.notification.NotificationEntity

class EventInCreateNotificationCount(val notify: NotificationEntity)
