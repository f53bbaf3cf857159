/*
 * Marker type with no data that selects the loading row binder.
 */
package vn.cyretro.taskgov.viewholder

class ItemLoading
