/*
 * Holds one mutable, non-null String in the property Description, with no checks on its content.
 */
package vn.cyretro.taskgov.events

class UpdateDescriptionEvent(var Description: String)
