/*
 * Captures List<PriorityConfigResponse> as a runtime type for Gson to deserialize into.
 */
package vn.cyretro.taskgov.utils

import com.google.gson.reflect.TypeToken
import vn.cyretro.taskgov.entity.PriorityConfigResponse

class CachePriorityTypeToken : TypeToken<List<PriorityConfigResponse>>() {
}
