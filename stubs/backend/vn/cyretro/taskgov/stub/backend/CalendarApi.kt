package vn.cyretro.taskgov.stub.backend

import com.google.gson.JsonObject
import java.time.format.DateTimeFormatter

// The leaders' schedule and the notifications.

private fun canSchedule(u: JsonObject) = ids(u.s("Roles")).any { it.equals("ADMIN", true) || it.equals("Schedule", true) }

/** A schedule entry as CalendarEntity reads it, the host's name, title and unit filled in. */
private fun scheduleOut(c: Call, sc: JsonObject): JsonObject = sc.deepCopy().apply {
    val host = c.store.user(sc.s("UserID"))
    put("FullName", host?.s("FullName") ?: sc.s("FullName"))
    put("JobtitleName", host?.s("JobTitleName") ?: sc.s("JobtitleName"))
    put("OrganizationUnitID", host?.i("OrganizationUnitID") ?: sc.i("OrganizationUnitID"))
    put("OrganizationUnitName", c.store.unit(host?.i("OrganizationUnitID"))?.s("OrganizationUnitName") ?: sc.s("OrganizationUnitName"))
    put("EditPermission", canSchedule(c.me) || sc.s("CreatedUserID") == c.uid)
    put("State", 0)
}

private val HHMM = DateTimeFormatter.ofPattern("HH:mm")

/** GetAllScheduleByDate: the leaders' entries from FromDate to the end of ToDate's day, one list per day, PageSize days a page (PageIndex from 0). */
fun schedulesByDate(c: Call): Res {
    val b = c.body
    val leaders = ids(b.s("UserIDLeaders"))
    val from = ms(b.s("FromDate")); val to = ms(b.s("ToDate"))?.let { startOfDay(dayOf(it).plusDays(1)) }
    val days = c.store.schedules.values.filter { sc ->
        val f = ms(sc.s("FromDate")) ?: return@filter false
        val e = ms(sc.s("ToDate")) ?: f
        (leaders.isEmpty() || sc.s("UserID") in leaders) && (from == null || e >= from) && (to == null || f < to)
    }.sortedBy { ms(it.s("FromDate")) }.groupBy { dayOf(ms(it.s("FromDate"))!!) }.toSortedMap()
    val pageDays = page(days.entries.toList(), (b.i("PageIndex") ?: 0) + 1, b.i("PageSize") ?: 10)
    return ok(arr(pageDays.map { (day, list) ->
        arr(list.map { sc ->
            val out = scheduleOut(c, sc)
            obj("ScheduleID" to sc.i("ScheduleID"), "StartDate" to fmt(startOfDay(day)), "FromDate" to sc.s("FromDate"), "ToDate" to sc.s("ToDate"),
                "ScheduleName" to sc.s("ScheduleName"), "Content" to sc.s("ScheduleName"), "FullName" to out.s("FullName"),
                "UserID" to sc.s("UserID"), "Location" to sc.s("Address"), "Address" to sc.s("Address"),
                "StartTime" to java.time.Instant.ofEpochMilli(ms(sc.s("FromDate"))!!).atZone(zone).format(HHMM),
                "EditVersion" to sc.s("EditVersion"), "JobTitleName" to out.s("JobtitleName"), "Combination" to sc.s("Combination"))
        })
    }))
}

/** getschedulepaging: every entry, searched on the title, optionally within CustomParam's FromDate/ToDate. */
fun schedulePaging(c: Call): Res {
    val search = c.body.o("QuickSearch")?.s("SearchValue")
    val cp = c.body.o("CustomParam")
    val rows = c.store.schedules.values.filter { matches(it.s("ScheduleName"), search) &&
        (ms(cp?.s("FromDate"))?.let { f -> (ms(it.s("ToDate")) ?: 0) >= f } ?: true) &&
        (ms(cp?.s("ToDate"))?.let { t -> (ms(it.s("FromDate")) ?: 0) <= t } ?: true)
    }.sortedBy { ms(it.s("FromDate")) }.map { scheduleOut(c, it) }
    return ok(paged(rows, c.body.i("PageIndex"), c.body.i("PageSize")))
}

private fun storeSchedule(c: Call, b: JsonObject): JsonObject {
    val s = c.store
    if (!canSchedule(c.me)) throw Failure("You do not have permission to do this.")
    val host = s.user(b.s("UserID")) ?: throw Failure("Choose the host.")
    val old = if (b.i("State") == 2 || (b.i("ScheduleID") ?: 0) > 0) s.schedules[b.i("ScheduleID") ?: -1] ?: throw Failure("The entry does not exist.") else null
    val from = b.s("FromDate") ?: throw Failure("The start time is required.")
    if ((ms(b.s("ToDate")) ?: ms(from)!!) < (ms(from) ?: 0)) throw Failure("The end is before the start.")
    val sc = old ?: obj("ScheduleID" to s.next("Schedule").toInt(), "CreatedUserID" to c.uid, "CreatedDate" to now())
    for (k in listOf("ScheduleName", "FromDate", "ToDate", "Address", "Combination", "AttachmentID", "AttachmentName", "IsDraft"))
        b.el(k)?.let { sc.add(k, it) }
    sc.put("UserID", host.s("UserID")).put("EditVersion", now()).put("ModifiedDate", now())
    s.schedules[sc.i("ScheduleID")!!] = sc
    val people = listOfNotNull(host.s("UserID")) + (sc.a("Combination")?.objs()?.mapNotNull { it.s("UserID") } ?: emptyList())
    people.distinct().forEach {
        s.notify(it, c.me, if (old == null) "AddSchedule" else "UpdateSchedule",
            "<b>${c.me.s("FullName")}</b> ${if (old == null) "added" else "changed"} the schedule entry <b>${sc.s("ScheduleName")}</b>", schedule = sc)
    }
    return sc
}

/** save-push-notify: one CalendarEntity (State 1 add, 2 edit), or the legacy list of AddEditCalendarParam. */
fun saveSchedule(c: Call): Res {
    if (c.list.isEmpty()) return ok(scheduleOut(c, storeSchedule(c, c.body)))
    return ok(arr(c.list.map { p ->
        val start = p.s("StartTimeDate") ?: listOfNotNull(p.s("StartDate")?.take(10), p.s("StartTime")).joinToString("T")
        scheduleOut(c, storeSchedule(c, obj("ScheduleID" to p.i("ScheduleID"), "State" to p.i("State"), "UserID" to p.s("UserID"),
            "ScheduleName" to p.s("Content"), "FromDate" to fmt(ms(start)), "ToDate" to fmt(ms(start)), "Address" to (p.s("Location") ?: p.s("Address")))))
    }))
}

fun scheduleById(c: Call) = c.store.schedules[c.pi(0) ?: -1]?.let { ok(scheduleOut(c, it)) } ?: fail("The entry does not exist.")

fun deleteSchedule(c: Call): Res {
    if (!canSchedule(c.me)) return fail("You do not have permission to do this.")
    c.store.schedules.remove(c.pi(0) ?: -1) ?: return fail("The entry does not exist.")
    return ok(true)
}

// ---- notifications ----

private fun mine(c: Call) = c.store.notifications.values.filter { it.s("UserID") == c.uid }

/** getbydate: the user's notifications older than MaxDate, newest first, Limit of them; QuickFilter 2 = unread only. NumberDisplay = unread count. */
fun notificationsByDate(c: Call): Res {
    val b = c.body
    val max = ms(b.s("MaxDate"))
    val rows = mine(c).filter { (max == null || (ms(it.s("CreatedDate")) ?: 0) < max) && (b.i("QuickFilter") != 2 || it.b("IsView") != true) }
        .sortedByDescending { ms(it.s("CreatedDate")) }
    val limit = b.i("Limit") ?: 20
    return ok(obj("NumberDisplay" to mine(c).count { it.b("IsView") != true }, "Data" to arr(rows.take(maxOf(limit, 0)))))
}

fun markAllRead(c: Call): Res {
    mine(c).forEach { it.put("IsView", true).put("IsNew", false).put("ModifiedDate", now()) }
    return ok(true)
}

fun markViewed(c: Call): Res {
    val n = c.store.notifications[c.pi(0) ?: -1]?.takeIf { it.s("UserID") == c.uid } ?: return fail("The notification does not exist.")
    n.put("IsView", true).put("IsNew", false).put("ModifiedDate", now())
    return ok(true)
}
