package vn.cyretro.taskgov.stub.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.text.Normalizer
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

// JSON and date helpers of the stand-in. Reads are case-insensitive on the key, since request
// bodies come from entities whose keys are PascalCase or, for a few, camelCase.

val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

fun tree(v: Any?): JsonElement = when (v) {
    null -> JsonNull.INSTANCE
    is JsonElement -> v
    else -> gson.toJsonTree(v)
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject =
    JsonObject().apply { pairs.forEach { (k, v) -> put(k, v) } }

fun arr(items: Iterable<Any?>): JsonArray = JsonArray().apply { items.forEach { add(tree(it)) } }

fun parseJson(text: String?): JsonElement? =
    if (text.isNullOrBlank()) null else runCatching { JsonParser.parseString(text) }.getOrNull()

fun JsonObject.put(k: String, v: Any?): JsonObject {
    if (v == null) remove(k) else add(k, tree(v))
    return this
}

fun JsonObject.el(k: String): JsonElement? {
    val e = get(k) ?: keySet().firstOrNull { it.equals(k, true) }?.let { get(it) }
    return if (e == null || e.isJsonNull) null else e
}

fun JsonObject.s(k: String): String? = el(k)?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
fun JsonObject.i(k: String): Int? = s(k)?.trim()?.let { it.toIntOrNull() ?: it.toDoubleOrNull()?.toInt() }
fun JsonObject.l(k: String): Long? = s(k)?.trim()?.let { it.toLongOrNull() ?: it.toDoubleOrNull()?.toLong() }
fun JsonObject.d(k: String): Double? = s(k)?.trim()?.toDoubleOrNull()
fun JsonObject.b(k: String): Boolean? = el(k)?.let {
    if (!it.isJsonPrimitive) null
    else if (it.asJsonPrimitive.isBoolean) it.asBoolean
    else if (it.asJsonPrimitive.isNumber) it.asInt != 0
    else it.asString.equals("true", true) || it.asString == "1"
}
fun JsonObject.o(k: String): JsonObject? = el(k)?.let {
    if (it.isJsonObject) it.asJsonObject else if (it.isJsonPrimitive) parseJson(it.asString)?.takeIf { e -> e.isJsonObject }?.asJsonObject else null
}
/** An array, or a string that holds one (the entities embed some lists as JSON text). */
fun JsonObject.a(k: String): JsonArray? = el(k)?.let {
    if (it.isJsonArray) it.asJsonArray else if (it.isJsonPrimitive) parseJson(it.asString)?.takeIf { e -> e.isJsonArray }?.asJsonArray else null
}
fun JsonArray.objs(): List<JsonObject> = filter { it.isJsonObject }.map { it.asJsonObject }

/** "a;b, c" → [a, b, c] */
fun ids(text: String?): List<String> = text?.split(';', ',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

fun fold(text: String?): String = Normalizer.normalize(text ?: "", Normalizer.Form.NFD)
    .replace(Regex("\\p{M}+"), "").replace('đ', 'd').replace('Đ', 'D').lowercase()

fun matches(text: String?, search: String?): Boolean = search.isNullOrBlank() || fold(text).contains(fold(search.trim()))

// Dates go out as the app writes and parses them here (yyyy-MM-dd'T'HH:mm:ss.SSS+hhmm, local zone):
// its pattern's ZZZZZ is the JDK's RFC 822 offset on this host.
private val OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxx")
val zone: ZoneId get() = ZoneId.systemDefault()

fun fmt(ms: Long?): String? = ms?.let { ZonedDateTime.ofInstant(java.time.Instant.ofEpochMilli(it), zone).format(OUT) }
fun nowMs(): Long = System.currentTimeMillis()
fun now(): String = fmt(nowMs())!!

/** Reads the date forms the app sends: ISO with or without offset (+07:00 or +0700), or a plain day. */
fun ms(text: String?): Long? {
    val t = text?.trim()?.takeIf { it.isNotEmpty() && it != "null" } ?: return null
    val fixed = t.replace(Regex("([+-]\\d\\d)(\\d\\d)$"), "$1:$2").replace(' ', 'T')
    runCatching { return OffsetDateTime.parse(fixed).toInstant().toEpochMilli() }
    runCatching { return LocalDateTime.parse(fixed).atZone(zone).toInstant().toEpochMilli() }
    runCatching { return LocalDate.parse(fixed.take(10)).atStartOfDay(zone).toInstant().toEpochMilli() }
    return null
}

fun dayOf(msv: Long): LocalDate = java.time.Instant.ofEpochMilli(msv).atZone(zone).toLocalDate()
fun startOfDay(d: LocalDate): Long = d.atStartOfDay(zone).toInstant().toEpochMilli()

/** Seed dates are written relative to today: "@-2d", "@+5d17:30". */
fun seedDate(text: String): String {
    val m = Regex("@([+-]\\d+)d(\\d\\d):?(\\d\\d)?").matchEntire(text.replace(" ", "")) ?: Regex("@([+-]\\d+)d").matchEntire(text)
    ?: return text
    val day = LocalDate.now(zone).plusDays(m.groupValues[1].toLong())
    val h = m.groupValues.getOrNull(2)?.toIntOrNull() ?: 8
    val min = m.groupValues.getOrNull(3)?.toIntOrNull() ?: 0
    return day.atTime(h, min).atZone(zone).format(OUT)
}

fun resolveSeedDates(e: JsonElement) {
    if (e.isJsonObject) for (k in e.asJsonObject.keySet().toList()) {
        val v = e.asJsonObject.get(k)
        if (v.isJsonPrimitive && v.asJsonPrimitive.isString && v.asString.startsWith("@")) e.asJsonObject.addProperty(k, seedDate(v.asString))
        else resolveSeedDates(v)
    } else if (e.isJsonArray) e.asJsonArray.forEach { resolveSeedDates(it) }
}

/** Rows [from, from + size) of a 1-based page; a size of 0 or less gives everything. */
fun <T> page(list: List<T>, index: Int?, size: Int?): List<T> {
    if (size == null || size <= 0) return list
    val from = ((index ?: 1).coerceAtLeast(1) - 1) * size
    return if (from >= list.size) emptyList() else list.subList(from, minOf(list.size, from + size))
}
