/*
 * Enumerates three view states: expanded, collapsed and idle.
 */
package vn.cyretro.taskgov.customview

enum class State {
	EXPANDED,
	COLLAPSED,
	IDLE
}
