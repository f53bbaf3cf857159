/*
 * Request handlers for tasks, approvals and reports: each takes a Call, reads and changes the rows
 * in its Store in place, and returns a Res built with `ok` or `fail`. The list handlers keep the
 * tasks that match the caller's role (through `actingFor`, which adds those who authorised the
 * caller) and `listFilter`, sort them newest first, shape them with `taskOut` and page them.
 * `saveTask` and `forwardTask` both go through `upsertTask`. Most handlers that change a task also
 * write a log row and notify the people involved. `finish` sets status 4 when the task is late and
 * 3 otherwise, and hands progress up to parents that follow their children. An approval still
 * waits while its Status is 2.
 */
package vn.cyretro.taskgov.stub.backend

import com.google.gson.JsonObject

// Tasks, approvals and reports.
// Roles (RoleType / Role): 1 = in charge (the executor), 2 = coordinating, 3 = assigned it (owner
// or assigner); null or 0 = any of them. Source (TaskFromType): 1 = from the unit, 2 = from a
// leader (the assigner is a leader). Status codes: 1 draft, 2 incomplete, 3 complete, 4 complete
// late, 5 not complete, 7 incomplete and late (worked out from EndDate when read).

private val CLIENT_ONLY = listOf("isSelected", "listCoordinator", "executor", "textEndDate", "textStartDate", "ListTaskChild",
    "ListTaskChildForAdd", "IsFocus", "IsShowPermission", "State", "TaskChildCount", "TaskChildCountCompele", "Approvals",
    "Attachments", "Reminders", "TaskChilds", "editText", "canEditableTaskName")

private fun Call.task(id: Int?): JsonObject? = store.task(id)
private fun notFound() = fail("The task does not exist or has been deleted.", 1)

private fun roleOf(s: Store, t: JsonObject, who: Set<String>, role: Int?): Boolean = when (role) {
    1 -> t.s("ExecutorID") in who
    2 -> s.coordinatorIds(t).any { it in who }
    3 -> t.s("OwnerID") in who || t.s("AssignerID") in who
    else -> s.people(t).any { it in who }
}

private fun inRange(v: Long?, from: String?, to: String?): Boolean {
    val f = ms(from); val e = ms(to)
    if (f == null && e == null) return true
    return v != null && (f == null || v >= f) && (e == null || v < e)
}

private fun codes(text: String?): List<Int> = ids(text).mapNotNull { it.toIntOrNull() }.filter { it != 0 }

private fun fromType(s: Store, t: JsonObject, type: Int?): Boolean =
    type == null || type == 0 || (type == 2) == s.isLeader(t.s("AssignerID"))

private fun taskTypeOk(t: JsonObject, types: String?): Boolean = codes(types).let { it.isEmpty() || (t.i("TaskType") ?: 2) in it }

/** A task is in a unit when its own, its owner's or its executor's unit is in the unit's subtree. */
private fun inUnit(s: Store, t: JsonObject, unitId: Int?): Boolean {
    if (unitId == null || unitId <= 0 || s.unit(unitId) == null) return true
    val tree = s.subtree(unitId)
    return t.i("OrganizationUnitID") in tree || t.i("ExecutorOrganizationUnitID") in tree || s.user(t.s("OwnerID"))?.i("OrganizationUnitID") in tree
}

/** The filters of ListTaskParamEntity, shared by the task list and the approval list. */
private fun listFilter(s: Store, t: JsonObject, p: JsonObject): Boolean {
    val st = codes(p.s("Status"))
    if (st.isNotEmpty() && s.status(t) !in st) return false
    if (!taskTypeOk(t, p.s("TaskType")) || !inUnit(s, t, p.i("OrganizationUnitID")) || !fromType(s, t, p.i("TaskFromType"))) return false
    when (p.i("EndDateType")) {
        9 -> if (t.s("EndDate") != null) return false
        null, 0 -> {}
        else -> if (!inRange(ms(t.s("EndDate")), p.s("FromEndDate"), p.s("ToEndDate"))) return false
    }
    when (p.i("StartDateType")) {
        9 -> if (t.s("StartDate") != null) return false
        null, 0 -> {}
        else -> if (!inRange(ms(t.s("StartDate") ?: t.s("CreatedDate")), p.s("FromStartDate"), p.s("ToStartDate"))) return false
    }
    if ((p.i("ApprovalSendDateType") ?: 0) != 0) {
        val sent = s.approvalsOf(t.i("TaskID")!!).lastOrNull()?.s("CreatedDate")
        if (!inRange(ms(sent), p.s("FromApprovalSendDate"), p.s("ToApprovalSendDate"))) return false
    }
    return matches(t.s("TaskName"), p.s("SearchValue")) || matches(t.s("TaskCode"), p.s("SearchValue"))
}

private fun newestFirst(l: List<JsonObject>) = l.sortedWith(compareByDescending<JsonObject> { ms(it.s("CreatedDate")) ?: 0L }.thenByDescending { it.i("TaskID") })

fun taskPaging(c: Call): Res {
    val s = c.store; val who = s.actingFor(c.uid)
    val rows = newestFirst(s.tasks.values.filter { roleOf(s, it, who, c.body.i("RoleType")) && listFilter(s, it, c.body) })
    return ok(paged(rows.map { s.taskOut(it) }, c.body.i("PageIndex"), c.body.i("PageSize")))
}

/** Tasks whose approval was asked of the user (any state; the status filter drops the approved ones). */
fun approvalPaging(c: Call): Res {
    val s = c.store; val who = s.actingFor(c.uid)
    val rows = newestFirst(s.tasks.values.filter { t ->
        s.approvalsOf(t.i("TaskID")!!).lastOrNull()?.s("ApprovalUserID") in who && listFilter(s, t, c.body)
    }).sortedByDescending { s.approvalsOf(it.i("TaskID")!!).last().i("Status") == 2 }
    return ok(paged(rows.map { s.taskOut(it) }, c.body.i("PageIndex"), c.body.i("PageSize")))
}

fun taskDetail(c: Call): Res {
    val t = c.task(c.pi(0)) ?: return notFound()
    return ok(obj("Task" to c.store.taskOut(t, withChildren = true), "TaskParent" to c.task(t.i("ParentID"))?.let { c.store.taskOut(it) }))
}

fun taskChildren(c: Call): Res {
    c.task(c.pi(0)) ?: return notFound()
    return ok(arr(c.store.childrenOf(c.pi(0)!!).map { c.store.taskOut(it) }))
}

/** task/save: State 1 (or no TaskID) inserts, otherwise updates the keys sent. */
fun saveTask(c: Call): Res = ok(c.store.taskOut(upsertTask(c, c.body), withChildren = true))

private fun upsertTask(c: Call, b: JsonObject): JsonObject {
    val s = c.store
    if (b.s("TaskName").isNullOrBlank()) throw Failure("The task name is required.")
    val old = c.task(b.i("TaskID")?.takeIf { it > 0 })
    val t = old ?: JsonObject()
    val executorBefore = old?.s("ExecutorID")
    val coordinatorsBefore = old?.let { s.coordinatorIds(it) } ?: emptyList()
    b.entrySet().filter { it.key !in CLIENT_ONLY && !it.value.isJsonNull }.forEach { t.add(it.key, it.value) }
    if (old == null) {
        val id = s.next("Task").toInt()
        t.put("TaskID", id).put("CreatedDate", now()).put("CreatedBy", c.me.s("FullName")).put("OwnerID", c.uid)
        if (t.s("AssignerID") == null) t.put("AssignerID", c.uid)
        if (t.i("Status") == null) t.put("Status", 1)
        if (t.i("Process") == null) t.put("Process", 0)
        if (t.i("Priority") == null) t.put("Priority", 2)
        if (t.i("TaskType") == null) t.put("TaskType", 2)
        if ((t.i("ParentID") ?: 0) > 0 && s.task(t.i("ParentID")) == null) throw Failure("The parent task does not exist.")
        t.remove("TaskCode"); if (t.i("OrganizationUnitID") == 0) t.remove("OrganizationUnitID")
        s.tasks[id] = t
    }
    t.put("ModifiedDate", now()).put("ModifiedBy", c.me.s("FullName")).put("EditVersion", now())
    if (b.el("Combination") != null || b.el("CombinationIDs") != null) s.setCoordinators(t,
        b.a("Combination")?.objs()?.filter { it.i("State") != 3 } ?: ids(b.s("CombinationIDs")).mapNotNull { s.user(it)?.let { u -> s.employee(u) } })
    s.fill(t)
    val id = t.i("TaskID")!!
    s.log(id, c.me, if (old == null) "Insert" else "Update", if (old == null) "created the task" else "updated the task")
    if (t.s("ExecutorID") != executorBefore)
        s.notify(t.s("ExecutorID"), c.me, "AssignTask", "<b>${c.me.s("FullName")}</b> assigned you the task <b>${t.s("TaskName")}</b>", t)
    (s.coordinatorIds(t) - coordinatorsBefore.toSet()).forEach {
        s.notify(it, c.me, "AddCombination", "<b>${c.me.s("FullName")}</b> added you as a coordinator of <b>${t.s("TaskName")}</b>", t)
    }
    return t
}

fun deleteTask(c: Call): Res {
    val t = c.task(c.pi(0)) ?: return notFound()
    val s = c.store
    fun drop(id: Int) {
        s.childrenOf(id).forEach { drop(it.i("TaskID")!!) }
        s.tasks.remove(id)
        s.attachments.values.removeIf { it.i("TaskID") == id }
        s.comments.values.removeIf { it.i("TaskID") == id }
        s.approvals.removeIf { it.i("TaskID") == id }
        s.reminders.removeIf { it.i("TaskID") == id }
    }
    drop(t.i("TaskID")!!)
    s.people(t).forEach { s.notify(it, c.me, "DeleteTask", "<b>${c.me.s("FullName")}</b> deleted the task <b>${t.s("TaskName")}</b>", t) }
    return ok(true)
}

private fun send(c: Call, t: JsonObject) {
    if ((t.i("Status") ?: 1) == 1) t.put("Status", 2)
    t.put("SendTaskDate", now()).put("ModifiedDate", now())
    c.store.log(t.i("TaskID")!!, c.me, "SendTask", "sent the task")
    (listOfNotNull(t.s("ExecutorID")) + c.store.coordinatorIds(t)).forEach {
        c.store.notify(it, c.me, "SendTask", "<b>${c.me.s("FullName")}</b> sent you the task <b>${t.s("TaskName")}</b>", t)
    }
}

fun sendTask(c: Call): Res {
    val t = c.task(c.pi(0)) ?: return notFound()
    if (t.s("ExecutorID") == null) return fail("Choose an implementer before sending the task.")
    send(c, t)
    return ok(true)
}

fun sendListTask(c: Call): Res {
    val list = c.body.a("ListTaskID")?.mapNotNull { it.asInt.let { id -> c.task(id) } } ?: emptyList()
    if (list.isEmpty()) return notFound()
    list.forEach { send(c, it) }
    return ok(true)
}

private fun finish(c: Call, t: JsonObject) {
    t.put("Status", if (c.store.isLate(t)) 4 else 3).put("Process", 100).put("FinishDate", now()).put("ModifiedDate", now())
    updateParentProcess(c.store, t)
}

fun doneTask(c: Call): Res {
    val t = c.task(c.pi(0)) ?: return notFound()
    finish(c, t)
    c.store.log(t.i("TaskID")!!, c.me, "DoneTask", "finished the task")
    listOf(t.s("OwnerID"), t.s("AssignerID")).distinct().forEach {
        c.store.notify(it, c.me, "DoneTask", "<b>${c.me.s("FullName")}</b> finished the task <b>${t.s("TaskName")}</b>", t)
    }
    return ok(true)
}

/** A parent that follows its children gets their weighted mean progress. */
private fun updateParentProcess(s: Store, child: JsonObject) {
    val p = s.task(child.i("ParentID")) ?: return
    if (p.b("IsUpdateProcessByChild") != true) return
    val kids = s.childrenOf(p.i("TaskID")!!)
    val w = kids.sumOf { it.i("Weight") ?: 1 }.takeIf { it > 0 } ?: return
    p.put("Process", kids.sumOf { (it.i("Process") ?: 0) * (it.i("Weight") ?: 1) } / w)
    updateParentProcess(s, p)
}

/** update-field: {ValueKey: TaskID, FieldNameAndValue: {TaskName, Description, Process, Priority, Document*}}. */
fun updateField(c: Call): Res {
    val t = c.task(c.body.i("ValueKey")) ?: return notFound()
    val f = c.body.o("FieldNameAndValue") ?: return fail("Nothing to update.")
    if (f.el("TaskName") != null && f.s("TaskName").isNullOrBlank()) return fail("The task name is required.")
    f.entrySet().filter { !it.value.isJsonNull }.forEach { t.add(it.key, it.value) }
    t.put("ModifiedDate", now())
    if (f.el("Process") != null) updateParentProcess(c.store, t)
    c.store.log(t.i("TaskID")!!, c.me, "UpdateField", "changed " + f.keySet().joinToString(", "))
    return ok(true)
}

fun updateEndDate(c: Call): Res {
    val t = c.task(c.body.i("TaskID")) ?: return notFound()
    for (k in listOf("StartDate", "EndDate", "IsSelectStartTime", "IsSelectEndTime")) t.put(k, c.body.el(k))
    t.put("ModifiedDate", now())
    c.store.log(t.i("TaskID")!!, c.me, "UpdateEndDate", "changed the dates")
    return ok(true)
}

fun saveExecutor(c: Call): Res {
    val t = c.task(c.body.i("TaskID")) ?: return notFound()
    val u = c.store.user(c.body.s("UserID")) ?: return fail("The implementer does not exist.")
    t.put("ExecutorID", u.s("UserID")).put("ExecuteIsUnit", c.body.b("ExecuteIsUnit") ?: false).put("ModifiedDate", now())
    c.store.fill(t)
    c.store.log(t.i("TaskID")!!, c.me, "UpdateExecutor", "made ${u.s("FullName")} the implementer")
    c.store.notify(u.s("UserID"), c.me, "AssignTask", "<b>${c.me.s("FullName")}</b> assigned you the task <b>${t.s("TaskName")}</b>", t)
    return ok(true)
}

fun updateAssigner(c: Call): Res {
    val t = c.task(c.body.i("TaskID")) ?: return notFound()
    val u = c.store.user(c.body.s("UserID")) ?: return fail("The assigner does not exist.")
    t.put("AssignerID", u.s("UserID")).put("ModifiedDate", now())
    c.store.fill(t)
    c.store.log(t.i("TaskID")!!, c.me, "UpdateAssigner", "made ${u.s("FullName")} the assigner")
    return ok(true)
}

/** {Combinations: [EmployeeEntity with TaskID, State 1 add / 3 remove]} → the coordinators' CombinationIDs. */
fun updateCombination(c: Call): Res {
    val s = c.store
    val items = c.body.a("Combinations")?.objs() ?: emptyList()
    val t = c.task(items.firstNotNullOfOrNull { it.i("TaskID") }) ?: return notFound()
    val list = s.coordinators(t).toMutableList()
    val before = list.mapNotNull { it.s("UserID") }.toSet()
    for (e in items) {
        list.removeIf { it.s("UserID") == e.s("UserID") }
        if (e.i("State") != 3) list.add((s.user(e.s("UserID"))?.let { s.employee(it) } ?: e.deepCopy()).put("State", 0))
    }
    list.forEach { if (it.i("CombinationID") == null) it.put("CombinationID", s.next("Combination").toInt()); it.put("TaskID", t.i("TaskID")) }
    s.setCoordinators(t, list)
    s.log(t.i("TaskID")!!, c.me, "UpdateCombination", "changed the coordinators")
    list.mapNotNull { it.s("UserID") }.filter { it !in before }.forEach {
        s.notify(it, c.me, "AddCombination", "<b>${c.me.s("FullName")}</b> added you as a coordinator of <b>${t.s("TaskName")}</b>", t)
    }
    return ok(arr(list.mapNotNull { it.i("CombinationID") }))
}

fun updateRating(c: Call): Res {
    val t = c.task(c.body.i("TaskID")) ?: return notFound()
    t.put("RatingStar", minOf(c.body.i("RatingStar") ?: 0, c.store.maxRating(t)))
    c.store.log(t.i("TaskID")!!, c.me, "UpdateRating", "rated the task ${t.i("RatingStar")} stars")
    return ok(true)
}

/** One reminder per user and task (RemindTask keys). */
fun updateRemind(c: Call): Res {
    val t = c.task(c.body.i("TaskID")) ?: return notFound()
    val uid = c.body.s("UserID") ?: c.uid
    c.store.reminders.removeIf { it.i("TaskID") == t.i("TaskID") && it.s("UserID") == uid }
    c.store.reminders.add(c.body.deepCopy().put("UserID", uid).put("TaskID", t.i("TaskID")))
    return ok(true)
}

/** process-setting: {TaskID, IsUpdateProcessByChild, TaskChilds: [{TaskID, Weight}]}. */
fun processSetting(c: Call): Res {
    val t = c.task(c.body.i("TaskID")) ?: return notFound()
    t.put("IsUpdateProcessByChild", c.body.b("IsUpdateProcessByChild") ?: false)
    c.body.a("TaskChilds")?.objs()?.forEach { k -> c.task(k.i("TaskID"))?.takeIf { it.i("ParentID") == t.i("TaskID") }?.put("Weight", k.i("Weight") ?: 1) }
    c.store.childrenOf(t.i("TaskID")!!).firstOrNull()?.let { updateParentProcess(c.store, it) }
    return ok(true)
}

/** Task/duplicate; SubCode 1 = the task is gone, 2 = the user has no part in it. IsCreateNew keeps
 *  the copy of a child task under the same parent; without it the copy is the user's own task. */
fun cloneTask(c: Call): Res {
    val s = c.store; val b = c.body
    val src = c.task(b.i("TaskID")) ?: return fail("The task to clone no longer exists.", 1)
    if (s.people(src).none { it in s.actingFor(c.uid) }) return fail("You cannot clone this task.", 2)
    fun copy(from: JsonObject, parent: Int?, name: String?): JsonObject {
        val id = s.next("Task").toInt()
        val t = obj("TaskID" to id, "TaskName" to (name ?: from.s("TaskName")), "ParentID" to parent, "Status" to 1, "Process" to 0,
            "TaskType" to from.i("TaskType"), "OwnerID" to c.uid, "CreatedDate" to now(), "CreatedBy" to c.me.s("FullName"), "ModifiedDate" to now(),
            "AssignerID" to (b.s("DuplicateAssignerID") ?: from.s("AssignerID")),
            "Priority" to if (b.b("IsDuplicatePriority") == true) from.i("Priority") else 2,
            "ExecutorID" to if (b.b("IsDuplicateExecutor") == true) from.s("ExecutorID") else null,
            "StartDate" to if (b.b("IsDuplicateStartDate") == true) from.s("StartDate") else null,
            "IsSelectStartTime" to if (b.b("IsDuplicateStartDate") == true) from.el("IsSelectStartTime") else false,
            "EndDate" to if (b.b("IsDuplicateEndDate") == true) from.s("EndDate") else null,
            "IsSelectEndTime" to if (b.b("IsDuplicateEndDate") == true) from.el("IsSelectEndTime") else false,
            "Description" to if (b.b("IsDuplicateDescription") == true) from.s("Description") else null,
            "DocumentCode" to from.s("DocumentCode"), "DocumentSubject" to from.s("DocumentSubject"), "DocumentDate" to from.s("DocumentDate"))
        s.tasks[id] = t
        if (b.b("IsDuplicateCombination") == true) s.setCoordinators(t, s.coordinators(from))
        if (b.b("IsDuplicateAttachment") == true) s.attachmentsOf(from.i("TaskID")!!).forEach { attachCopy(s, it, id) }
        s.fill(t)
        if (b.b("IsDuplicateTaskChild") == true) s.childrenOf(from.i("TaskID")!!).forEach { copy(it, id, null) }
        return t
    }
    val t = copy(src, if (b.b("IsCreateNew") == true) src.i("ParentID") else null, b.s("DuplicateTaskName")?.takeIf { it.isNotBlank() })
    s.log(t.i("TaskID")!!, c.me, "Duplicate", "cloned the task from ${src.s("TaskName")}")
    return ok(s.taskOut(t, withChildren = true))
}

fun attachCopy(s: Store, a: JsonObject, taskId: Int): JsonObject {
    val id = s.next("Attachment")
    return a.deepCopy().put("AttachmentID", id).put("TaskID", taskId).put("MasterID", taskId).also { s.attachments[id] = it }
}

/** forward-task: a new task (a child of the forwarded one, as the app sends ParentID) for another implementer. */
fun forwardTask(c: Call): Res {
    val s = c.store; val b = c.body
    val src = c.task(b.i("ParentID") ?: b.i("TranferTaskID")) ?: return notFound()
    if (b.s("TaskName").isNullOrBlank()) b.put("TaskName", src.s("TaskName"))
    b.remove("TaskID")
    val t = upsertTask(c, b)
    t.put("TranferTaskID", src.i("TaskID")).put("Status", b.i("Status") ?: 2).put("SendTaskDate", now())
    src.put("TaskForwards", (ids(src.s("TaskForwards")) + t.i("TaskID").toString()).joinToString(";"))
    if (b.b("IsShareAllFile") == true) s.attachmentsOf(src.i("TaskID")!!).forEach { attachCopy(s, it, t.i("TaskID")!!) }
    s.log(src.i("TaskID")!!, c.me, "Forward", "forwarded the task to ${t.s("ExecutorName")}")
    return ok(s.taskOut(t, withChildren = true))
}

/** task/get-log: {TaskID, MaxDateTime, Pagesize} → {Data: [log rows older than MaxDateTime], Total}. */
fun taskLog(c: Call): Res {
    val max = ms(c.body.s("MaxDateTime"))
    val rows = c.store.logs.filter { it.i("TaskID") == c.body.i("TaskID") }.sortedByDescending { ms(it.s("LogTime")) }
    val older = rows.filter { max == null || (ms(it.s("LogTime")) ?: 0) < max }
    val size = c.body.i("Pagesize") ?: c.body.i("PageSize") ?: 0
    return ok(obj("Data" to arr(if (size > 0) older.take(size) else older), "Total" to rows.size))
}

// ---- approvals ----

/** The executor asks for approval: {TaskID, UserID, FullName, ApprovalUserID, ApprovalUserName, Status}. */
fun saveApproval(c: Call): Res {
    val s = c.store; val b = c.body
    val t = c.task(b.i("TaskID")) ?: return notFound()
    // Approving is what finishes a task, so a finished one is not sent for approval.
    if (s.status(t) == 3 || s.status(t) == 4) return fail("The task is already finished.")
    val approver = s.user(b.s("ApprovalUserID") ?: t.s("AssignerID") ?: t.s("OwnerID")) ?: return fail("Choose who approves.")
    s.approvalsOf(t.i("TaskID")!!).filter { it.i("Status") == 2 }.forEach { it.put("Status", 3) }
    val a = obj("TaskApprovalID" to s.next("Approval").toInt(), "TaskID" to t.i("TaskID"),
        "UserID" to (b.s("UserID") ?: c.uid), "FullName" to (b.s("FullName") ?: c.me.s("FullName")),
        "ApprovalUserID" to approver.s("UserID"), "ApprovalUserName" to approver.s("FullName"),
        "Status" to (b.i("Status")?.takeIf { it > 0 } ?: 2), "State" to 1, "CreatedDate" to now())
    s.approvals.add(a)
    t.put("ApprovalStatus", a.i("Status")).put("ApprovalID", approver.s("UserID")).put("SendApprovalID", a.s("UserID")).put("ModifiedDate", now())
    s.log(t.i("TaskID")!!, c.me, "SendApproval", "asked ${approver.s("FullName")} for approval")
    s.notify(approver.s("UserID"), c.me, "SendApproval", "<b>${c.me.s("FullName")}</b> asked you to approve <b>${t.s("TaskName")}</b>", t)
    return ok(a)
}

/** update-approval: Status 1 approves (the task is complete, rated), 4 rejects with a reason. */
fun updateApproval(c: Call): Res {
    val s = c.store; val b = c.body
    val t = c.task(b.i("TaskID")) ?: return notFound()
    val a = s.approvalsOf(t.i("TaskID")!!).lastOrNull { it.i("Status") == 2 } ?: return fail("The task is not waiting for approval.")
    val status = b.i("Status") ?: return fail("The approval status is required.")
    if (status != 1 && status != 4) return fail("Unknown approval status.")
    a.put("Status", status).put("Reason", b.s("Reason")).put("ApprovedDate", now()).put("ApprovalUserID", c.uid).put("ApprovalUserName", c.me.s("FullName"))
    t.put("ApprovalStatus", status).put("ApprovalReason", b.s("Reason")).put("ModifiedDate", now())
    if (status == 1) {
        finish(c, t)
        b.i("CurrentRatingStar")?.let { t.put("RatingStar", minOf(it, s.maxRating(t))) }
    }
    val word = if (status == 1) "approved" else "rejected"
    s.log(t.i("TaskID")!!, c.me, if (status == 1) "Approve" else "Reject", word + (b.s("Reason")?.let { ": $it" } ?: ""))
    s.notify(a.s("UserID"), c.me, if (status == 1) "Approve" else "Reject", "<b>${c.me.s("FullName")}</b> $word <b>${t.s("TaskName")}</b>", t)
    return ok(true)
}

fun revokeApproval(c: Call): Res {
    val t = c.task(c.pi(0)) ?: return notFound()
    val a = c.store.approvalsOf(t.i("TaskID")!!).lastOrNull { it.i("Status") == 2 } ?: return fail("The task is not waiting for approval.")
    a.put("Status", 3).put("ModifiedDate", now())
    t.put("ApprovalStatus", 3).put("ModifiedDate", now())
    c.store.log(t.i("TaskID")!!, c.me, "RevokeApproval", "withdrew the approval request")
    return ok(true)
}

/** reason-approval: the decided approvals, newest first, {UserID, Reason, CreatedDate, ApprovalUserID, ApprovalUserName, Status}. */
fun reasonApproval(c: Call): Res {
    val st = c.body.i("Status")?.takeIf { it > 0 }
    val rows = c.store.approvalsOf(c.body.i("TaskID") ?: 0).filter { it.i("Status") == 1 || it.i("Status") == 4 }
        .filter { st == null || it.i("Status") == st }.sortedByDescending { ms(it.s("ApprovedDate")) }
        .map { obj("UserID" to it.s("UserID"), "Reason" to it.s("Reason"), "CreatedDate" to it.s("ApprovedDate"),
            "ApprovalUserID" to it.s("ApprovalUserID"), "ApprovalUserName" to it.s("ApprovalUserName"), "Status" to it.i("Status")) }
    val limit = c.body.i("Limit") ?: 0
    return ok(arr(if (limit > 0) rows.take(limit) else rows))
}

// ---- reports ----

/** The tasks a report counts for a set of people (or units) in the role, range, type and source asked. */
private fun counted(s: Store, p: JsonObject, people: Set<String>, units: Set<Int>?): List<JsonObject> {
    val role = p.i("Role")
    val from = ms(p.s("FromDate")); val to = ms(p.s("ToDate"))
    return s.tasks.values.filter { t ->
        val st = s.status(t)
        val start = ms(t.s("StartDate") ?: t.s("CreatedDate")); val end = ms(t.s("EndDate")) ?: start
        st != 1 && taskTypeOk(t, p.s("TaskType")) && fromType(s, t, p.i("TaskFromType")) &&
            (from == null || end == null || end >= from) && (to == null || start == null || start <= to) &&
            (roleOf(s, t, people, if (role == 1 || role == 2) role else null) ||
                (role != 2 && units != null && t.b("ExecuteIsUnit") == true && t.i("ExecutorOrganizationUnitID") in units))
    }
}

private fun counts(row: JsonObject, tasks: List<JsonObject>, s: Store): JsonObject {
    val st = tasks.map { s.status(it) }
    return row.put("Complete", st.count { it == 3 }).put("CompletionLate", st.count { it == 4 }).put("InComplete", st.count { it == 2 })
        .put("InCompleteLate", st.count { it == 7 }).put("NotCompleted", st.count { it == 5 }).put("Total", tasks.size).put("IsShowChart", false)
}

/** task-situation: the unit (OrderBy 0, its whole subtree), then each of its users (1) and child units (2). */
fun reportSituation(c: Call): Res {
    val s = c.store; val p = c.body
    val unit = s.unit(p.i("OrganizationUnitID")) ?: s.unit(c.me.i("OrganizationUnitID")) ?: return fail("Unknown unit.")
    val uid = unit.i("OrganizationUnitID")!!
    fun unitRow(u: JsonObject, order: Int): JsonObject {
        val tree = s.subtree(u.i("OrganizationUnitID")!!)
        return counts(obj("Name" to u.s("OrganizationUnitName"), "OrganizationUnitID" to u.i("OrganizationUnitID"), "OrderBy" to order),
            counted(s, p, s.usersIn(tree).mapNotNull { it.s("UserID") }.toSet(), tree), s)
    }
    val rows = listOf(unitRow(unit, 0)) +
        s.usersIn(setOf(uid)).filter { s.isTaskGo(it) && matches(it.s("FullName"), p.s("SearchValue")) }.map { u ->
            counts(obj("Name" to u.s("FullName"), "UserID" to u.s("UserID"), "OrganizationUnitID" to uid, "OrderBy" to 1),
                counted(s, p, setOf(u.s("UserID")!!), null), s)
        } + s.children(uid).filter { matches(it.s("OrganizationUnitName"), p.s("SearchValue")) }.map { unitRow(it, 2) }
    rows.forEachIndexed { i, r -> r.put("STT", i + 1) }
    return ok(obj("PageData" to arr(rows), "Total" to rows.size))
}

/** Report/get-task: the tasks behind one count (SearchUserID, else SearchOrganizationUnitID, else OrganizationUnitID). */
fun reportTasks(c: Call): Res {
    val s = c.store; val p = c.body.o("CustomParam") ?: JsonObject()
    val user = p.s("SearchUserID")?.takeIf { it.isNotBlank() }
    val unitId = p.i("SearchOrganizationUnitID")?.takeIf { it > 0 } ?: p.i("OrganizationUnitID") ?: c.me.i("OrganizationUnitID") ?: 0
    val tree = s.subtree(unitId)
    val rows = (if (user != null) counted(s, p, setOf(user), null)
    else counted(s, p, s.usersIn(tree).mapNotNull { it.s("UserID") }.toSet(), tree))
        .filter { p.i("Status").let { st -> st == null || st == 0 || s.status(it) == st } && matches(it.s("TaskName"), p.s("SearchValue")) }
        .sortedBy { ms(it.s("EndDate")) ?: Long.MAX_VALUE }
    return ok(paged(rows.map { s.taskOut(it) }, c.body.i("PageIndex"), c.body.i("PageSize")))
}
