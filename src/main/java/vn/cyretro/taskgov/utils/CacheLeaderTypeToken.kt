/*
 * Captures the generic type List<BossEntity> so Gson can deserialize it at runtime.
 */
package vn.cyretro.taskgov.utils

import com.google.gson.reflect.TypeToken
import vn.cyretro.taskgov.entity.calendar.BossEntity

class CacheLeaderTypeToken : TypeToken<List<BossEntity>>() {
}
