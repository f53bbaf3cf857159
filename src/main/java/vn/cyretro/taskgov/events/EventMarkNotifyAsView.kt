/*
 * Holds one mutable Int notification ID; since it is non-null, it must be given at construction.
 */
package vn.cyretro.taskgov.events

class EventMarkNotifyAsView(var notificationID: Int)
