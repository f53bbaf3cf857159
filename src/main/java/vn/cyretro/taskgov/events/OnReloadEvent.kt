/*
 * A class with no properties, so equality and hashing fall back to identity.
 */
package vn.cyretro.taskgov.events

class OnReloadEvent
