package vn.cyretro.taskgov.stub.backend

import com.google.gson.JsonObject
import java.net.URLEncoder
import java.util.Base64
import java.util.UUID

// Login, users, units, groups, priorities, devices and the survey.

fun login(c: Call): Res {
    val name = c.body.s("UserName")?.trim().orEmpty()
    val u = c.store.users.values.firstOrNull { it.s("UserName").equals(name, true) || it.s("Email").equals(name, true) }
    if (u == null || u.s("Password") != c.body.s("Password")) return fail("The user name or password is incorrect.", 102)
    if (u.b("Locked") == true) return fail("This account is locked.", 103)
    val sid = UUID.randomUUID().toString().replace("-", "")
    c.store.sessions[sid] = u.s("UserID")!!
    return Res.json(obj("Success" to true, "Code" to 200, "SubCode" to 0, "ServerTime" to now(),
        "Data" to obj("User" to c.store.userOut(u))),
        headers = mapOf("Set-Cookie" to "x-sessionid=$sid; path=/"))
}

fun userInfo(c: Call) = ok(c.store.userOut(c.me))

fun userById(c: Call) = c.store.user(c.p[0])?.let { ok(c.store.userOut(it)) } ?: fail("User not found")

/** Leaders of the organisation the unit belongs to (its whole tree). */
fun leaders(c: Call): Res {
    val s = c.store
    var root = s.unit(c.pi(0)) ?: s.unit(c.me.i("OrganizationUnitID"))
    while (root != null && s.unit(root.i("ParentID")) != null) root = s.unit(root.i("ParentID"))
    val scope = root?.let { s.subtree(it.i("OrganizationUnitID")!!) }
    return ok(arr(s.users.values.filter { it.b("IsLeader") == true && s.isTaskGo(it) && (scope == null || it.i("OrganizationUnitID") in scope) }.map { s.boss(it) }))
}

fun permissions(c: Call) = ok(obj("Permission" to obj("Roles" to (c.me.s("Roles") ?: ""), "UserID" to c.uid, "IsAdmin" to (c.me.b("IsAdmin") == true))))

/** Active users to pick an implementer from; QuickSearch.SearchValue on the name or e-mail. */
fun executors(c: Call): Res {
    val search = c.body.o("QuickSearch")?.s("SearchValue")
    val rows = c.store.users.values.filter { c.store.isTaskGo(it) && (matches(it.s("FullName"), search) || matches(it.s("Email"), search)) }
        .map { c.store.employee(it) }
    return ok(paged(rows, c.body.i("PageIndex"), c.body.i("PageSize") ?: 20))
}

/** Users one may tag in a comment: the task's people first, then everyone else active. */
fun usersForTag(c: Call): Res {
    val s = c.store
    val first = s.task(c.body.o("CustomParam")?.i("TaskID"))?.let { s.people(it) } ?: emptySet()
    val rows = s.users.values.filter { s.isTaskGo(it) }.sortedBy { if (it.s("UserID") in first) 0 else 1 }.map { s.employee(it) }
    return ok(paged(rows, c.body.i("PageIndex"), c.body.i("PageSize")))
}

fun checkVersion(c: Call): Res {
    val v = c.body.d("VersionApp") ?: 0.0
    return ok(obj("isUpdateNewVersion" to (v < (c.store.settings.d("LatestVersion") ?: 0.0)),
        "isForceUpdateNewVersion" to (v < (c.store.settings.d("MinVersion") ?: 0.0)),
        "whatNew" to c.store.settings.s("WhatNew")))
}

/** Units the user may view: everything for an admin, else the user's unit and those under it. */
fun organizationUnits(c: Call): Res {
    val s = c.store
    val list = if (c.me.b("IsAdmin") == true) s.roots().flatMap { s.treeOrder(it.i("OrganizationUnitID")!!) }
    else s.treeOrder(c.me.i("OrganizationUnitID") ?: 0)
    return ok(arr(list.map { s.unitOut(it) }))
}

/** Units the assigner may hand work to (the assigner's subtree, all for an admin), each with its head. */
fun organizationPermission(c: Call): Res {
    val s = c.store
    val who = s.user(c.body.o("CustomParam")?.s("UserID")) ?: c.me
    val list = if (who.b("IsAdmin") == true || s.unit(s.unit(who.i("OrganizationUnitID"))?.i("ParentID")) == null)
        s.roots().flatMap { s.treeOrder(it.i("OrganizationUnitID")!!) } else s.treeOrder(who.i("OrganizationUnitID") ?: 0)
    val rows = list.map { u ->
        val head = s.head(u.i("OrganizationUnitID")!!)
        s.unitOut(u).put("UserID", head?.s("UserID")).put("FullName", head?.s("FullName"))
            .put("JobTitleName", head?.s("JobTitleName")).put("JobTitleID", head?.i("JobTitleID"))
    }
    return ok(paged(rows, c.body.i("PageIndex"), c.body.i("PageSize")))
}

/** Groups owned by the user (Filter ["OwnerID","=",id] in Base64), searched on name and description. */
fun groupsPaging(c: Call): Res {
    val owner = runCatching { parseJson(String(Base64.getMimeDecoder().decode(c.body.s("Filter"))))!!.asJsonArray[2].asString }.getOrNull() ?: c.uid
    val search = c.body.o("QuickSearch")?.s("SearchValue")
    val rows = c.store.groups.values.filter { it.s("OwnerID") == owner && (matches(it.s("GroupName"), search) || matches(it.s("Description"), search)) }
        .map { g -> obj("GroupID" to g.i("GroupID"), "GroupName" to g.s("GroupName"), "Description" to g.s("Description"),
            "TotalMember" to (g.a("Members")?.size() ?: 0), "CreatedDate" to g.s("CreatedDate"), "OwnerID" to g.s("OwnerID")) }
    return ok(paged(rows, c.body.i("PageIndex"), c.body.i("PageSize")))
}

/** Members of the groups "5;7": users, or whole units (no UserID, IsOrganization true). */
fun groupMembers(c: Call): Res {
    val s = c.store
    val rows = ids(c.body.s("GroupIDs")).mapNotNull { s.groups[it.toIntOrNull()] }.flatMap { g ->
        g.a("Members")?.objs().orEmpty().mapIndexedNotNull { i, m ->
            val base = s.user(m.s("UserID"))?.let { s.employee(it).put("GroupDetailType", 1).put("IsOrganization", false) }
                ?: s.unit(m.i("OrganizationUnitID"))?.let { u ->
                    obj("OrganizationUnitID" to u.i("OrganizationUnitID"), "OrganizationUnitName" to u.s("OrganizationUnitName"),
                        "FullName" to u.s("OrganizationUnitName"), "GroupDetailType" to 2, "IsOrganization" to true)
                }
            base?.put("GroupID", g.i("GroupID"))?.put("GroupName", g.s("GroupName"))?.put("GroupDetailID", g.i("GroupID")!! * 1000 + i)
        }
    }
    return ok(arr(rows))
}

fun priorities(c: Call) = ok(arr(c.store.priorities.sortedBy { it.i("SortOrder") ?: 0 }))

fun maxRating(c: Call) = ok(c.store.maxRating(c.store.task(c.pi(0))))

fun registerDevice(c: Call): Res {
    val token = c.body.s("DeviceTokenID") ?: return fail("DeviceTokenID is required")
    val d = c.store.devices
    d.removeIf { it.s("DeviceTokenID") == token || (c.body.s("OldDeviceTokenID") != null && it.s("DeviceTokenID") == c.body.s("OldDeviceTokenID")) }
    d.add(obj("UserID" to c.uid, "DeviceTokenID" to token, "DeviceType" to (c.body.i("DeviceType") ?: 1), "Active" to true, "ModifiedDate" to now()))
    return ok(true)
}

fun unregisterDevice(c: Call): Res {
    val token = c.body.s("DeviceTokenID")
    c.store.devices.filter { it.s("UserID") == c.uid && (token == null || it.s("DeviceTokenID") == token) }
        .forEach { it.put("Active", false).put("ModifiedDate", now()) }
    return ok(true)
}

// ---- NPS survey: the API hands out a link to a page this server serves itself ----

private fun surveyId(c: Call) = c.store.settings.s("SurveyID") ?: "NPS"
private fun submitted(c: Call, uid: String) = c.store.surveys.any { it.s("UserID") == uid && it.s("SurveyID") == surveyId(c) && it.s("Action") == "Submit" }
private fun surveyUrl(c: Call) = "${c.base}/nps/survey?SurveyID=${surveyId(c)}&UserID=${c.uid}&FullName=" +
        URLEncoder.encode(c.me.s("FullName") ?: "", "UTF-8")

fun getSurvey(c: Call) = ok(obj("UrlPerformSurvey" to surveyUrl(c), "SurveyID" to surveyId(c),
    "IsShowSurvey" to (c.store.settings.b("ShowSurvey") != false && !submitted(c, c.uid))))

fun surveyLink(c: Call) = ok(surveyUrl(c))

fun surveyCancelCount(c: Call): Res {
    c.store.surveys.add(obj("UserID" to c.uid, "SurveyID" to (c.body.s("SurveyID") ?: surveyId(c)), "Action" to "Cancel", "Date" to now()))
    return ok(true)
}

fun surveyPage(c: Call): Res {
    val q = "SurveyID=${c.q("SurveyID")}&UserID=${c.q("UserID")}"
    val name = (c.q("FullName") ?: "").replace("<", "&lt;")
    return Res.html("""<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">
<title>Survey</title></head><body>
<h3>Hello $name, how likely are you to recommend this app to a colleague?</h3>
<form id="f">${(0..10).joinToString("") { "<label><input type=\"radio\" name=\"Score\" value=\"$it\">$it</label> " }}
<p><textarea id="Comment" placeholder="Comment"></textarea></p></form>
<button id="Submit" onclick="send(false)">Submit</button> <button id="Submit-more" onclick="send(true)">Submit and tell more</button>
<button id="CloseForm" onclick="location.href='/nps/UpdateCancelCount?$q'">Close</button>
<script>function send(more){var s=document.querySelector('input[name=Score]:checked');
location.href='/nps/SaveServeyResult?$q&Score='+(s?s.value:'')+'&More='+more+'&Comment='+encodeURIComponent(document.getElementById('Comment').value);}</script>
</body></html>""")
}

fun surveySaved(c: Call): Res {
    c.store.surveys.add(obj("UserID" to c.q("UserID"), "SurveyID" to c.q("SurveyID"), "Action" to "Submit",
        "Score" to c.q("Score")?.toIntOrNull(), "Comment" to c.q("Comment"), "Date" to now()))
    return Res.html("<html><body><h3>Thank you.</h3></body></html>")
}

fun surveyCancelled(c: Call): Res {
    c.store.surveys.add(obj("UserID" to c.q("UserID"), "SurveyID" to c.q("SurveyID"), "Action" to "Cancel", "Date" to now()))
    return Res.html("<html><body></body></html>")
}

