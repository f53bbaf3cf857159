/*
 * Holds survey details parsed by Gson, with each property mapped from a capitalized JSON key.
 */
package vn.cyretro.taskgov.entity

import com.google.gson.annotations.SerializedName

import vn.cyretro.taskgov.customview.recyclerviews.Model

/**
 * Every parameter has a default, so keys missing from the JSON stay null.
 */
data class NPSResponse(
    @SerializedName("UrlPerformSurvey") var urlPerformSurvey:String?=null,
    @SerializedName("SurveyID")
    var surveyID:String?=null,
    @SerializedName("IsShowSurvey") var isShowSurvey:Boolean?=null
):Model()
