/*
 * Keeps the whole backend state in memory as JsonObject rows held in maps and lists, and derives
 * every answer from them. `load` reads the seed text, turns relative "@" dates into real ones and
 * fills the collections; seeded ids are passed to `bump`, so `next` continues numbering after
 * them. Lookups such as `user`, `subtree` and `coordinators` compute views on demand, and `status`
 * turns 2 into 7, or 7 back into 2, by comparing EndDate with the current time. The *Out methods
 * return deep copies shaped for answers, so changing an answer leaves the stored row as it is.
 * `notify` and `log` append rows whose times only move forward, and `notify` skips an unknown
 * recipient and the actor.
 */
package vn.cyretro.taskgov.stub.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File

/**
 * The stand-in's whole state, in memory, keyed by id. Rows are JsonObjects carrying the wire keys
 * (PascalCase) of the app's entities; a few internal keys (Password, Roles, IsLeader, Members) stay
 * inside and are left out of answers. Tests may read and change it, holding `synchronized(store)`.
 */
class Store {
    val settings = JsonObject()
    val users = LinkedHashMap<String, JsonObject>()
    val units = LinkedHashMap<Int, JsonObject>()
    val priorities = ArrayList<JsonObject>()
    val groups = LinkedHashMap<Int, JsonObject>()
    val tasks = LinkedHashMap<Int, JsonObject>()
    val approvals = ArrayList<JsonObject>()
    val reminders = ArrayList<JsonObject>()
    val logs = ArrayList<JsonObject>()
    val comments = LinkedHashMap<Int, JsonObject>()
    /** Uploaded files: FileID → info (FileID, FileName, FileType, FileSize, UserID, ...) and bytes. */
    val files = LinkedHashMap<String, JsonObject>()
    val fileBytes = HashMap<String, ByteArray>()
    /** Files attached to tasks: AttachmentID → FileEntity keys (MasterID/TaskID = the task). */
    val attachments = LinkedHashMap<Long, JsonObject>()
    val downloadTokens = HashMap<String, String>()
    val schedules = LinkedHashMap<Int, JsonObject>()
    val notifications = LinkedHashMap<Int, JsonObject>()
    /** Device registrations: {UserID, DeviceTokenID, DeviceType, Active, ModifiedDate}. */
    val devices = ArrayList<JsonObject>()
    /** Survey events: {UserID, SurveyID, Action: "Cancel"|"Submit", Score, Date}. */
    val surveys = ArrayList<JsonObject>()
    /** x-sessionid → UserID */
    val sessions = HashMap<String, String>()

    private val seq = HashMap<String, Long>()
    fun next(kind: String): Long = ((seq[kind] ?: 0L) + 1).also { seq[kind] = it }
    private fun bump(kind: String, id: Long?) { if (id != null && id > (seq[kind] ?: 0L)) seq[kind] = id }

    // ---- people and units ----
    fun user(id: String?): JsonObject? = id?.let { users[it] ?: users.values.firstOrNull { u -> u.s("UserID").equals(id, true) } }
    fun name(id: String?): String? = user(id)?.s("FullName")
    fun unit(id: Int?): JsonObject? = id?.let { units[it] }
    fun children(unitId: Int): List<JsonObject> = units.values.filter { it.i("ParentID") == unitId }
    fun subtree(unitId: Int): Set<Int> {
        val out = LinkedHashSet<Int>(); val todo = ArrayDeque(listOf(unitId))
        while (todo.isNotEmpty()) { val u = todo.removeFirst(); if (out.add(u)) todo.addAll(children(u).mapNotNull { it.i("OrganizationUnitID") }) }
        return out
    }
    /** Units in tree order (parent before its children). */
    fun treeOrder(rootId: Int): List<JsonObject> =
        listOfNotNull(unit(rootId)) + children(rootId).flatMap { treeOrder(it.i("OrganizationUnitID")!!) }
    fun roots(): List<JsonObject> = units.values.filter { unit(it.i("ParentID")) == null }
    fun usersIn(unitIds: Set<Int>): List<JsonObject> = users.values.filter { it.i("OrganizationUnitID") in unitIds }
    fun isLeader(id: String?): Boolean = user(id)?.b("IsLeader") == true
    fun isTaskGo(u: JsonObject): Boolean = u.s("Applications").equals("TASKGO", true)
    /** The unit's head: its first leader, else its first member. */
    fun head(unitId: Int): JsonObject? = usersIn(setOf(unitId)).let { l -> l.firstOrNull { it.b("IsLeader") == true } ?: l.firstOrNull() }
    /** The user and those who authorised the user to act for them. */
    fun actingFor(uid: String): Set<String> =
        setOf(uid) + (user(uid)?.a("AuthorizedPerson")?.objs()?.mapNotNull { it.s("CreateUserID") } ?: emptyList())

    // ---- tasks ----
    fun task(id: Int?): JsonObject? = id?.let { tasks[it] }
    fun childrenOf(id: Int): List<JsonObject> = tasks.values.filter { it.i("ParentID") == id }
    fun coordinators(t: JsonObject): List<JsonObject> =
        t.a("Combination")?.objs()?.filter { it.i("State") != 3 } ?: ids(t.s("CombinationIDs")).mapNotNull { user(it)?.let { u -> employee(u) } }
    fun coordinatorIds(t: JsonObject): List<String> = coordinators(t).mapNotNull { it.s("UserID") }
    fun setCoordinators(t: JsonObject, list: List<JsonObject>) {
        t.put("Combination", if (list.isEmpty()) null else arr(list).toString())
        t.put("CombinationIDs", if (list.isEmpty()) null else list.mapNotNull { it.s("UserID") }.joinToString(";"))
    }
    fun people(t: JsonObject): Set<String> =
        (listOf(t.s("OwnerID"), t.s("AssignerID"), t.s("ExecutorID")) + coordinatorIds(t)).filterNotNull().toSet()

    /** Status as of now: an incomplete task whose end date has passed is "incomplete, late" (7). */
    fun status(t: JsonObject): Int {
        val s = t.i("Status") ?: 1
        val end = ms(t.s("EndDate"))
        return when {
            s == 2 && end != null && end < nowMs() -> 7
            s == 7 && (end == null || end >= nowMs()) -> 2
            else -> s
        }
    }
    fun isLate(t: JsonObject): Boolean = ms(t.s("EndDate"))?.let { it < nowMs() } ?: false
    fun maxRating(t: JsonObject?): Int =
        if (t != null && (status(t) == 4 || status(t) == 7 || isLate(t))) settings.i("MaxRatingLate") ?: 3 else settings.i("MaxRating") ?: 5

    fun approvalsOf(taskId: Int): List<JsonObject> = approvals.filter { it.i("TaskID") == taskId }
    fun attachmentsOf(taskId: Int): List<JsonObject> = attachments.values.filter { it.i("TaskID") == taskId }

    // ---- answers in the shapes the app reads ----
    fun userOut(u: JsonObject): JsonObject = u.deepCopy().apply {
        remove("Password"); remove("Roles"); remove("IsLeader")
        val unit = unit(u.i("OrganizationUnitID"))
        put("OrganizationUnitName", unit?.s("OrganizationUnitName"))
        put("OrganizationName", roots().firstOrNull()?.s("OrganizationUnitName"))
        put("JobPositionName", u.s("JobPositionName") ?: u.s("JobTitleName"))
        put("MISAIDEmail", u.s("MISAIDEmail") ?: u.s("Email"))
        put("LoginName", u.s("UserName"))
        put("AuthorizedPerson", arr(u.a("AuthorizedPerson")?.objs()?.map { authorized(u, it) } ?: emptyList()))
    }
    private fun authorized(u: JsonObject, a: JsonObject): JsonObject {
        val c = user(a.s("CreateUserID"))
        return a.deepCopy().apply {
            put("UserID", u.s("UserID"))
            put("CreateUserName", a.s("CreateUserName") ?: c?.s("FullName"))
            put("CreateEmail", a.s("CreateEmail") ?: c?.s("Email"))
            put("CreateOrganizationUnitID", a.i("CreateOrganizationUnitID") ?: c?.i("OrganizationUnitID"))
            put("CreateOrganizationUnitName", a.s("CreateOrganizationUnitName") ?: unit(c?.i("OrganizationUnitID"))?.s("OrganizationUnitName"))
            put("CreateJobTitleName", a.s("CreateJobTitleName") ?: c?.s("JobTitleName"))
            put("JobTitleName", u.s("JobTitleName"))
        }
    }
    fun employee(u: JsonObject): JsonObject = obj(
        "UserID" to u.s("UserID"), "FullName" to u.s("FullName"), "Email" to u.s("Email"),
        "OrganizationUnitID" to u.i("OrganizationUnitID"),
        "OrganizationUnitName" to unit(u.i("OrganizationUnitID"))?.s("OrganizationUnitName"),
        "JobTitleID" to u.i("JobTitleID"), "JobTitleName" to u.s("JobTitleName"))
    fun boss(u: JsonObject): JsonObject = employee(u).apply {
        put("UserName", u.s("UserName")); put("MISAIDEmail", u.s("Email")); put("Mobile", u.s("Mobile"))
        put("FirstName", u.s("FullName")?.substringAfterLast(' ')); put("LastName", u.s("FullName")?.substringBeforeLast(' '))
        put("Status", 1); put("RoleType", u.i("RoleType"))
        put("IsSettingSchedule", ids(u.s("Roles")).any { it.equals("Schedule", true) || it.equals("ADMIN", true) })
    }
    fun unitOut(unit: JsonObject): JsonObject = unit.deepCopy().apply {
        val id = unit.i("OrganizationUnitID")!!
        put("ParentName", unit(unit.i("ParentID"))?.s("OrganizationUnitName"))
        put("IsParent", if (children(id).isEmpty()) 0 else 1)
        put("MISACode", unit.s("MISACode") ?: unit.s("OrganizationUnitCode"))
    }
    fun fileOut(a: JsonObject): JsonObject = a.deepCopy()

    fun taskOut(t: JsonObject, withChildren: Boolean = false): JsonObject = t.deepCopy().apply {
        val id = t.i("TaskID")!!
        put("Status", status(t))
        put("Approvals", arr(approvalsOf(id)).toString())
        put("Attachments", arr(attachmentsOf(id).map { fileOut(it) }).toString())
        put("Reminders", reminders.filter { it.i("TaskID") == id }.let { if (it.isEmpty()) null else arr(it).toString() })
        val kids = childrenOf(id)
        put("TaskChildCount", kids.size)
        put("TaskChildCountCompele", kids.count { status(it) == 3 || status(it) == 4 })
        put("ParentName", t.s("ParentName") ?: task(t.i("ParentID"))?.s("TaskName"))
        if (withChildren) put("ListTaskChild", arr(kids.map { taskOut(it) }))
    }

    fun notify(to: String?, actor: JsonObject?, action: String, text: String, task: JsonObject? = null, schedule: JsonObject? = null) {
        val u = user(to) ?: return
        if (to == actor?.s("UserID")) return
        val id = next("Notification").toInt()
        // Strictly increasing times per stand-in, so paging by CreatedDate never skips a row.
        val last = notifications.values.maxOfOrNull { ms(it.s("CreatedDate")) ?: 0L } ?: 0L
        val extra = obj(
            "TaskID" to task?.i("TaskID")?.toString(), "TaskName" to task?.s("TaskName"),
            "ScheduleID" to schedule?.i("ScheduleID")?.toString(),
            "SenderID" to actor?.s("UserID"), "SenderName" to actor?.s("FullName"),
            "OwnerName" to task?.s("OwnerName"), "AssignerName" to task?.s("AssignerName"), "ExecutorName" to task?.s("ExecutorName"))
        notifications[id] = obj(
            "NotificationID" to id, "UserID" to u.s("UserID"), "FullName" to u.s("FullName"),
            "ModelID" to (task?.i("TaskID") ?: schedule?.i("ScheduleID")), "Action" to action,
            "Type" to if (schedule != null) 2 else 1, "SubsystemCode" to if (schedule != null) "Schedule" else "Task",
            "Message" to text.replace(Regex("<[^>]+>"), ""), "NotificationTextVN" to text,
            "IsNew" to true, "IsView" to false, "ExtraData" to extra.toString(), "TenantID" to u.s("TenantID"),
            "CreatedDate" to fmt(maxOf(nowMs(), last + 1)), "CreatedBy" to actor?.s("FullName"), "State" to 0)
    }

    fun log(taskId: Int, actor: JsonObject?, action: String, text: String) {
        val id = next("Log").toInt()
        val last = logs.maxOfOrNull { ms(it.s("LogTime")) ?: 0L } ?: 0L
        logs.add(obj("TaskLogID" to id, "TaskID" to taskId, "ModelID" to taskId, "ModelName" to "Task",
            "Action" to action, "ActionType" to 1, "LogText" to text, "LogTime" to fmt(maxOf(nowMs(), last + 1)),
            "UserID" to actor?.s("UserID"), "UserName" to actor?.s("UserName"), "FullName" to actor?.s("FullName"),
            "RawData" to obj("FullName" to actor?.s("FullName"), "Comment" to text).toString()))
    }

    companion object {
        const val SEED = "vn/cyretro/taskgov/stub/backend/seed.json"

        /** Reads the seed from -Dtaskgov.stub.seed, the class path, or stubs/backend under the working directory. */
        fun seedText(): String {
            System.getProperty("taskgov.stub.seed")?.let { return File(it).readText() }
            Store::class.java.classLoader?.getResourceAsStream(SEED)?.use { return it.readBytes().toString(Charsets.UTF_8) }
            var dir: File? = File("").absoluteFile
            while (dir != null) {
                val f = File(dir, "stubs/backend/$SEED")
                if (f.isFile) return f.readText()
                dir = dir.parentFile
            }
            error("seed.json not found")
        }

        fun load(text: String = seedText()): Store = Store().apply {
            val seed = parseJson(text)!!.asJsonObject
            resolveSeedDates(seed)
            seed.o("Settings")?.entrySet()?.forEach { settings.add(it.key, it.value) }
            seed.a("OrganizationUnits")?.objs()?.forEach { units[it.i("OrganizationUnitID")!!] = it }
            seed.a("Users")?.objs()?.forEach { users[it.s("UserID")!!] = it }
            seed.a("Priorities")?.objs()?.forEach { priorities.add(it) }
            seed.a("Groups")?.objs()?.forEach { groups[it.i("GroupID")!!] = it; bump("Group", it.l("GroupID")) }
            seed.a("Tasks")?.objs()?.forEach { t ->
                val id = t.i("TaskID")!!
                tasks[id] = t; bump("Task", id.toLong())
                fill(t)
                if (t.el("Combination") == null) setCoordinators(t, ids(t.s("CombinationIDs")).mapNotNull { user(it)?.let { u -> employee(u) } })
            }
            seed.a("Approvals")?.objs()?.forEach { approvals.add(it); bump("Approval", it.l("TaskApprovalID")) }
            seed.a("Comments")?.objs()?.forEach { comments[it.i("TaskCommentID")!!] = it; bump("Comment", it.l("TaskCommentID")) }
            seed.a("Schedules")?.objs()?.forEach { schedules[it.i("ScheduleID")!!] = it; bump("Schedule", it.l("ScheduleID")) }
            seed.a("Notifications")?.objs()?.forEach { n ->
                notifications[n.i("NotificationID")!!] = n; bump("Notification", n.l("NotificationID"))
                n.o("ExtraData")?.let { n.put("ExtraData", it.toString()) }
            }
        }
    }

    /** Fills a task's names and units from the ids it holds. */
    fun fill(t: JsonObject) {
        user(t.s("OwnerID"))?.let { u ->
            t.put("OwnerName", u.s("FullName")); t.put("OwnerPosition", u.s("JobTitleName"))
            t.put("OwnerDepartment", unit(u.i("OrganizationUnitID"))?.s("OrganizationUnitName"))
        }
        user(t.s("AssignerID"))?.let { u ->
            t.put("AssignerName", u.s("FullName")); t.put("AssignerPosition", u.s("JobTitleName")); t.put("AssignerEmail", u.s("Email"))
            t.put("AssignerDepartment", unit(u.i("OrganizationUnitID"))?.s("OrganizationUnitName"))
        }
        user(t.s("ExecutorID"))?.let { u ->
            t.put("ExecutorName", u.s("FullName")); t.put("ExecutorPosition", u.s("JobTitleName"))
            t.put("ExecutorOrganizationUnitID", u.i("OrganizationUnitID"))
            t.put("ExecutorOrganizationUnitName", unit(u.i("OrganizationUnitID"))?.s("OrganizationUnitName"))
            t.put("ExecutorDepartment", unit(u.i("OrganizationUnitID"))?.s("OrganizationUnitName"))
        }
        if (t.i("OrganizationUnitID") == null) t.put("OrganizationUnitID", user(t.s("OwnerID"))?.i("OrganizationUnitID"))
        t.put("OrganizationUnitName", unit(t.i("OrganizationUnitID"))?.s("OrganizationUnitName"))
        if (t.s("TaskCode") == null) t.put("TaskCode", "CV%05d".format(t.i("TaskID")))
        if (t.s("ParentID") != null && t.i("ParentID") == null || t.i("ParentID") == 0) t.remove("ParentID")
    }

}
