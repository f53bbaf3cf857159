/*
 * A data class of two mutable flags, both false unless passed in; copy() can change either one.
 */
package vn.cyretro.taskgov.events

data class SearchFilterEvent(var isUpdateOrganization: Boolean = false, var isApproval: Boolean = false)
