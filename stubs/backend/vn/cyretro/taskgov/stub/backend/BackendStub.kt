package vn.cyretro.taskgov.stub.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A stand-in for the task backend the app talks to, which can't be had here: the JDK's HTTP server
 * on 127.0.0.1, answering the app's REST calls (section 4 of the inventory's jobs.md) from an
 * in-memory [Store] seeded from seed.json. Login gives an x-sessionid cookie; every other call
 * needs that id in the `x-sessionid` header, or gets HTTP 401.
 */
class BackendStub(val store: Store = Store.load()) {
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    /** Starts on 127.0.0.1 (port 0 = a free one) and returns the port. */
    fun start(port: Int = 0): Int {
        val srv = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        srv.executor = pool
        srv.createContext("/") { handle(it) }
        srv.start()
        server = srv
        return srv.address.port
    }

    fun stop() {
        server?.stop(0); server = null
        pool?.shutdownNow(); pool = null
    }

    val port: Int get() = server?.address?.port ?: -1
    val url: String get() = "http://127.0.0.1:$port"

    private class Route(val method: String, val regex: Regex, val open: Boolean, val h: (Call) -> Res)

    private val routes = ArrayList<Route>()
    private fun route(method: String, path: String, open: Boolean = false, h: (Call) -> Res) {
        val full = path.replace(Regex("^M/"), "/APIS/TaskGoMobileAPI/api/").let { if (it.startsWith("/")) it else "/$it" }
        val rx = Regex.escape(full).replace(Regex("\\{\\w+\\}"), "\\\\E([^/]+)\\\\Q")
        routes.add(Route(method, Regex("$rx/?", RegexOption.IGNORE_CASE), open, h))
    }
    private fun get(p: String, open: Boolean = false, h: (Call) -> Res) = route("GET", p, open, h)
    private fun post(p: String, open: Boolean = false, h: (Call) -> Res) = route("POST", p, open, h)
    private fun delete(p: String, h: (Call) -> Res) = route("DELETE", p, false, h)

    init {
        // login and the pages a browser or WebView opens go without a session
        post("APIS/TaskGoAuthenAPI/API/account/login", open = true, h = ::login)
        get("/nps/survey", open = true, h = ::surveyPage)
        get("/nps/SaveServeyResult", open = true, h = ::surveySaved)
        get("/nps/UpdateCancelCount", open = true, h = ::surveyCancelled)
        // users, units, groups
        get("M/User/userinfo", h = ::userInfo)
        get("M/User/GetbyID/{UserID}", h = ::userById)
        get("M/User/getLeaders/{orgID}", h = ::leaders)
        get("M/User/getAllPermissionRequest", h = ::permissions)
        get("M/User/getAllPermission", h = ::permissions)
        post("M/User/user-schedule", h = ::executors)
        post("M/User/getuserfortag", h = ::usersForTag)
        post("M/User/check-client-version", h = ::checkVersion)
        get("M/OrganizationUnit/getorganizationunit", h = ::organizationUnits)
        post("M/OrganizationUnit/all-permission", h = ::organizationPermission)
        post("M/GroupCombination/paging", h = ::groupsPaging)
        post("M/GroupDetail/get-members", h = ::groupMembers)
        post("M/Priority/getAll", h = ::priorities)
        get("M/RatingSetting/max-rating/{TaskID}", h = ::maxRating)
        // tasks
        post("M/task/task-paging", h = ::taskPaging)
        post("M/Task/task-approval", h = ::approvalPaging)
        get("M/Task/get-task/{taskId}", h = ::taskDetail)
        get("M/Task/get-child/{TaskID}", h = ::taskChildren)
        post("M/task/save", h = ::saveTask)
        delete("M/Task/deleteDataByID/{TaskID}", ::deleteTask)
        get("M/task/send-task/{TaskID}", h = ::sendTask)
        post("M/Task/send-list-task", h = ::sendListTask)
        get("M/Task/done-task/{TaskID}", h = ::doneTask)
        post("M/Task/update-field", h = ::updateField)
        post("M/task/update-enddate", h = ::updateEndDate)
        post("M/Task/save-executor", h = ::saveExecutor)
        post("M/Task/update-assigner", h = ::updateAssigner)
        post("M/Task/update-combination", h = ::updateCombination)
        post("M/Task/update-rating-star", h = ::updateRating)
        post("M/Task/update-remind", h = ::updateRemind)
        post("M/task/process-setting", h = ::processSetting)
        post("M/Task/duplicate", h = ::cloneTask)
        post("M/Task/forward-task", h = ::forwardTask)
        post("M/task/get-log", h = ::taskLog)
        // approvals
        post("M/TaskApproval/save", h = ::saveApproval)
        post("M/Task/update-approval", h = ::updateApproval)
        get("M/Task/revoke-approval-task/{taskID}", h = ::revokeApproval)
        post("M/Task/reason-approval", h = ::reasonApproval)
        // comments and files
        post("M/TaskComment/getcomment", h = ::getComments)
        post("M/TaskComment/save", h = ::saveComment)
        delete("M/TaskComment/delete", ::deleteComments)
        post("M/Upload/10", h = ::upload)
        post("M/attachment/save-list", h = ::saveFileList)
        post("M/Attachment/clone-attachment", h = ::shareFiles)
        delete("M/Attachment/deleteDataByID/{attachmentID}", ::deleteAttachment)
        get("M/Download/10/{fileID}", h = ::downloadToken)
        get("M/Download", h = { fail("A download token is required") })
        get("/api/Download/{token}", h = ::download)
        get("/api/Image", h = ::image)
        get("/APIS/TaskGoAPI/API/Avatar", h = ::avatar)
        // calendar
        post("M/Schedule/GetAllScheduleByDate", h = ::schedulesByDate)
        post("M/Schedule/getschedulepaging", h = ::schedulePaging)
        post("M/Schedule/save-push-notify", h = ::saveSchedule)
        get("M/Schedule/getByID/{ScheduleID}", h = ::scheduleById)
        delete("M/Schedule/deleteDataByID/{ScheduleID}", ::deleteSchedule)
        // notifications, devices, reports, survey
        post("M/Notification/getbydate", h = ::notificationsByDate)
        post("M/Notification/markallasread", h = ::markAllRead)
        post("M/Notification/updateisviewed/{NotificationID}", h = ::markViewed)
        get("M/APIS/TasgovMobileAPI/api/Notification/get-noti-ismac-htkh", h = { ok(JsonArray()) })
        post("M/DeviceUser/register-device", h = ::registerDevice)
        post("M/DeviceUser/unregister-device", h = ::unregisterDevice)
        post("M/Report/task-situation", h = ::reportSituation)
        post("M/Report/get-task", h = ::reportTasks)
        post("M/SurveyNPS/GetSurvey", h = ::getSurvey)
        post("M/survey/GetHtmlSurver", h = ::surveyLink)
        post("M/survey/UpdateCancelCount", h = ::surveyCancelCount)
    }

    private fun handle(ex: HttpExchange) {
        val res = try {
            val path = ex.requestURI.rawPath
            val body = ex.requestBody.readBytes()
            val hit = routes.firstNotNullOfOrNull { r ->
                if (r.method == ex.requestMethod.uppercase()) r.regex.matchEntire(path)?.let { r to it } else null
            }
            synchronized(store) {
                val uid = ex.requestHeaders.getFirst("x-sessionid")?.let { store.sessions[it] }
                when {
                    hit?.first?.open != true && uid == null -> Res.json(obj("Success" to false, "Code" to 401, "UserMessage" to "Unauthorized"), 401)
                    hit == null -> Res.json(obj("Success" to false, "Code" to 404, "UserMessage" to "Not found"), 404)
                    else -> hit.first.h(Call(this, ex, hit.second.groupValues.drop(1).map { URLDecoder.decode(it, "UTF-8") }, body, store.user(uid)))
                }
            }
        } catch (e: Failure) {
            fail(e.message ?: "", e.subCode)
        } catch (e: Exception) {
            Res.json(obj("Success" to false, "Code" to 500, "UserMessage" to e.toString()), 500)
        }
        res.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.responseHeaders.set("Content-Type", res.type)
        ex.sendResponseHeaders(res.status, if (res.bytes.isEmpty()) -1 else res.bytes.size.toLong())
        if (res.bytes.isNotEmpty()) ex.responseBody.use { it.write(res.bytes) } else ex.close()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = BackendStub()
            stub.start(args.firstOrNull()?.toInt() ?: 0)
            println(stub.url)
            Thread.currentThread().join()
        }
    }
}

/** One request: path parameters, body, query and the signed-in user ([me], null only on open routes). */
class Call(val stub: BackendStub, val ex: HttpExchange, val p: List<String>, val raw: ByteArray, private val user: JsonObject?) {
    val store: Store get() = stub.store
    val me: JsonObject get() = user!!
    val uid: String get() = me.s("UserID")!!
    val meOrNull: JsonObject? get() = user
    val body: JsonObject by lazy { parseJson(raw.toString(Charsets.UTF_8))?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject() }
    val list: List<JsonObject> by lazy { parseJson(raw.toString(Charsets.UTF_8))?.takeIf { it.isJsonArray }?.asJsonArray?.objs() ?: emptyList() }
    fun q(name: String): String? = ex.requestURI.rawQuery?.split('&')?.map { it.split('=', limit = 2) }
        ?.firstOrNull { it[0].equals(name, true) }?.let { URLDecoder.decode(it.getOrElse(1) { "" }, "UTF-8") }
    fun pi(i: Int): Int? = p.getOrNull(i)?.toIntOrNull()
    /** Base URL as the client reached us, for links we hand out. */
    val base: String get() = "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:${stub.port}")

    /** Parts of a multipart/form-data body: (field name, file name, content type, bytes). */
    fun parts(): List<Part> {
        val ct = ex.requestHeaders.getFirst("Content-Type") ?: return emptyList()
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(ct)?.groupValues?.get(1) ?: return emptyList()
        val text = String(raw, Charsets.ISO_8859_1) // one char per byte, so offsets are byte offsets
        return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.mapNotNull { chunk ->
            val split = chunk.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: return@mapNotNull null
            val head = chunk.substring(0, split)
            val content = chunk.substring(split + 4).removeSuffix("\r\n")
            val disp = head.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
            Part(Regex("name=\"([^\"]*)\"").find(disp)?.groupValues?.get(1),
                Regex("filename=\"([^\"]*)\"").find(disp)?.groupValues?.get(1)?.let { String(it.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8) },
                head.lines().firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim(),
                content.toByteArray(Charsets.ISO_8859_1))
        }
    }
}

/** Thrown by a handler to answer Success:false with this message. */
class Failure(message: String, val subCode: Int? = null) : Exception(message)

class Part(val name: String?, val fileName: String?, val type: String?, val bytes: ByteArray)

class Res(val status: Int, val bytes: ByteArray, val type: String, val headers: Map<String, String> = emptyMap()) {
    companion object {
        fun json(e: Any?, status: Int = 200, headers: Map<String, String> = emptyMap()) =
            Res(status, gson.toJson(tree(e)).toByteArray(), "application/json; charset=utf-8", headers)
        fun html(text: String) = Res(200, text.toByteArray(), "text/html; charset=utf-8")
    }
}

/** The envelope every answer wears: {Success, Code, Data, ServerTime} or {Success:false, SubCode, UserMessage}. */
fun ok(data: Any?): Res = Res.json(obj("Success" to true, "Code" to 200, "Data" to data, "ServerTime" to now()))
fun fail(message: String, subCode: Int? = null): Res =
    Res.json(obj("Success" to false, "Code" to 200, "SubCode" to subCode, "UserMessage" to message, "ServerTime" to now()))
fun paged(rows: List<JsonObject>, index: Int?, size: Int?): JsonObject =
    obj("PageData" to arr(page(rows, index, size)), "Total" to rows.size)
