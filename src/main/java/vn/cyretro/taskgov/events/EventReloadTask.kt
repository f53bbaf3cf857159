/*
 * A class with no fields; because it is not a data class, equality is by identity.
 */
package vn.cyretro.taskgov.events

class EventReloadTask
