/*
 * A class with no fields, so instances differ only by their type.
 */
package vn.cyretro.taskgov.events

class EventAddEditSuccess
