/*
 * Gives Gson a TypeToken whose captured type is plain Any, with no element type.
 */
package vn.cyretro.taskgov.utils

import com.google.gson.reflect.TypeToken

class CloneListObjectTypeToken : TypeToken<Any>() {
}
