/*
 * Holds one mutable, non-null String in the property TaskName, and no validation takes place.
 */
package vn.cyretro.taskgov.events

class UpdateTaskNameEvent(var TaskName: String)
