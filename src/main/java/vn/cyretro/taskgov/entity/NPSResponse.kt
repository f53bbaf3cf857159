package vn.cyretro.taskgov.entity

import com.google.gson.annotations.SerializedName

import vn.cyretro.taskgov.customview.recyclerviews.Model

/**
 * Every field is nullable, so a missing IsShowSurvey stays null, not false.
 */
data class NPSResponse(
    var UrlPerformSurvey:String?=null,
    @SerializedName("SurveyID")
    var SurveyID:String?=null,
    var IsShowSurvey:Boolean?=null
):Model()
