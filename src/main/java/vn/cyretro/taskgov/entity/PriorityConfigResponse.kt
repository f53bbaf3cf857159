/*
 * Holds one priority setting, with each JSON key matching its property name exactly.
 */
package vn.cyretro.taskgov.entity

import vn.cyretro.taskgov.customview.recyclerviews.Model

data class PriorityConfigResponse(
    var PriorityID:Int?=null,
    var PriorityName:String?=null,
    var SortOrder:Int?=null,
    var PriorityColor:String?=null,
    var IsDeletable:Int?=null,
):Model()
