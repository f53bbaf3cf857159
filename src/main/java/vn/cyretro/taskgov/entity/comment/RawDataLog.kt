/*
 * Pairs a full name with a comment, which Gson maps to FullName and Comment.
 */
package vn.cyretro.taskgov.entity.comment

import com.google.gson.annotations.SerializedName

class RawDataLog (@SerializedName("FullName") var fullName: String? = null, @SerializedName("Comment") var comment: String? = null)
