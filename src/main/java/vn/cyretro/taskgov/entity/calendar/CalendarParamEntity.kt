/*
 * Builds paging and search parameters, defaulting to page 1 of 20 with an empty CustomParam
 * object.
 */
package vn.cyretro.taskgov.entity.calendar

import com.google.gson.JsonObject

data class CalendarParamEntity(
    var PageSize:Int=20,
    var PageIndex:Int=1,
    var UseSp:Boolean=false,
    var QuickSearch: JsonObject? = null,
    var CustomParam: JsonObject=JsonObject()
)
