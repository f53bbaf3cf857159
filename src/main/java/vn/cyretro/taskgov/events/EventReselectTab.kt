/*
 * Carries one ETabSelect value, which is non-null and fixed once constructed.
 */
package vn.cyretro.taskgov.events

import vn.cyretro.taskgov.customview.bottomnavigation.ETabSelect

class EventReselectTab(val typeTab: ETabSelect)
