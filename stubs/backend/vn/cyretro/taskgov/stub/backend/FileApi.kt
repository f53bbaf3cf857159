package vn.cyretro.taskgov.stub.backend

import com.google.gson.JsonObject
import java.net.URLConnection
import java.net.URLEncoder
import java.util.UUID

// Comments, uploads, attachments and downloads.

private fun commentOut(s: Store, cm: JsonObject, withReplies: Boolean): JsonObject = cm.deepCopy().apply {
    put("ListAttachment", cm.a("Attachments") ?: arr(emptyList()))
    if (withReplies) put("listParentComment", arr(s.comments.values.filter { it.i("ParentCommentID") == cm.i("TaskCommentID") }
        .sortedBy { ms(it.s("CommentTime")) }.map { commentOut(s, it, false) }))
}

/** getcomment: top-level comments newest first (each with its replies), or the replies of CustomParam.ParentComment. */
fun getComments(c: Call): Res {
    val s = c.store
    val taskId = c.body.o("CustomParam")?.i("TaskID") ?: c.body.i("TaskID")
    val parent = c.body.o("CustomParam")?.i("ParentComment")?.takeIf { it > 0 }
    val rows = s.comments.values.filter { it.i("TaskID") == taskId && (it.i("ParentCommentID") ?: 0) == (parent ?: 0) }
        .let { if (parent == null) it.sortedByDescending { c2 -> ms(c2.s("CommentTime")) } else it.sortedBy { c2 -> ms(c2.s("CommentTime")) } }
        .map { commentOut(s, it, parent == null) }
    return ok(paged(rows, c.body.i("PageIndex"), c.body.i("PageSize")))
}

/** TaskComment/save: a new comment (or reply), or the owner's edit of one; tags and attachments kept as JSON text. */
fun saveComment(c: Call): Res {
    val s = c.store; val b = c.body
    val t = s.task(b.i("TaskID")) ?: return fail("The task does not exist or has been deleted.", 1)
    if (b.s("CommentContent").isNullOrBlank() && (b.a("Attachments")?.size() ?: 0) == 0 && (b.a("ListAttachment")?.size() ?: 0) == 0)
        return fail("The comment is empty.")
    val old = s.comments[b.i("TaskCommentID") ?: -1]
    if (old != null && old.s("UserID") != c.uid) return fail("You can only edit your own comments.")
    val cm = old ?: obj("TaskCommentID" to s.next("Comment").toInt(), "TaskID" to t.i("TaskID"), "UserID" to c.uid,
        "FullName" to c.me.s("FullName"), "UserName" to c.me.s("UserName"), "CommentTime" to now(), "ModelName" to "TaskComment",
        "ModelID" to t.i("TaskID"), "Action" to "Comment", "ActionType" to 2,
        "ParentCommentID" to b.i("ParentCommentID")?.takeIf { it > 0 && s.comments.containsKey(it) })
    val tagsBefore = old?.a("ListTagUsers")?.objs()?.mapNotNull { it.s("UserID") }?.toSet() ?: emptySet()
    cm.put("CommentContent", b.s("CommentContent")).put("State", 0)
    cm.put("ListTagUsers", (b.a("ListTagUsers") ?: arr(emptyList())).toString())
    cm.put("Attachments", (b.a("Attachments")?.takeIf { it.size() > 0 } ?: b.a("ListAttachment") ?: arr(emptyList())).toString())
    if (old != null) cm.put("ModifiedDate", now())
    s.comments[cm.i("TaskCommentID")!!] = cm
    if (old == null) s.people(t).forEach {
        s.notify(it, c.me, "Comment", "<b>${c.me.s("FullName")}</b> commented on <b>${t.s("TaskName")}</b>", t)
    }
    cm.a("ListTagUsers")?.objs()?.mapNotNull { it.s("UserID") }?.filter { it !in tagsBefore }?.forEach {
        s.notify(it, c.me, "Mention", "<b>${c.me.s("FullName")}</b> mentioned you in a comment on <b>${t.s("TaskName")}</b>", t)
    }
    return ok(commentOut(s, cm, true))
}

/** TaskComment/delete: [{TaskCommentID, TaskID}] → the comments (the user's own, or any on a task the user owns or assigned) and their replies go. */
fun deleteComments(c: Call): Res {
    val s = c.store
    val targets = c.list.mapNotNull { s.comments[it.i("TaskCommentID") ?: -1] }
    if (targets.isEmpty()) return fail("The comment does not exist.")
    if (targets.any { it.s("UserID") != c.uid && s.task(it.i("TaskID"))?.let { t -> c.uid == t.s("OwnerID") || c.uid == t.s("AssignerID") } != true })
        return fail("You can only delete your own comments.")
    targets.forEach { cm -> s.comments.values.removeIf { it == cm || it.i("ParentCommentID") == cm.i("TaskCommentID") } }
    return ok(true)
}

/** Upload/10: keeps each multipart file's bytes, answers SaveFileObject rows (FileID, FileName, FileType, FileSize...). */
fun upload(c: Call): Res {
    val parts = c.parts().filter { it.fileName != null }
    if (parts.isEmpty()) return fail("No file was sent.")
    return ok(arr(parts.map { p ->
        val id = UUID.randomUUID().toString()
        val name = p.fileName!!.substringAfterLast('/')
        val info = obj("FileID" to id, "FileName" to name, "FileType" to name.substringAfterLast('.', "").let { if (it.isEmpty()) "" else ".${it.lowercase()}" },
            "FileSize" to p.bytes.size.toLong(), "UserID" to c.uid, "FullName" to c.me.s("FullName"), "Uploader" to c.me.s("FullName"),
            "UploadDate" to now(), "ModifiedDate" to now(), "State" to 1, "ApplicationCode" to "TASKGO",
            "ContentType" to (p.type ?: URLConnection.guessContentTypeFromName(name)))
        c.store.files[id] = info
        c.store.fileBytes[id] = p.bytes
        info.deepCopy().apply { remove("ContentType") }
    }))
}

private fun newAttachment(c: Call, fileId: String, taskId: Int, share: String?): JsonObject {
    val s = c.store
    val f = s.files[fileId] ?: throw Failure("The file $fileId was not uploaded.")
    val id = s.next("Attachment")
    return obj("AttachmentID" to id, "FileID" to fileId, "FileName" to f.s("FileName"), "FileType" to f.s("FileType"),
        "FileSize" to f.l("FileSize"), "UserID" to c.uid, "FullName" to c.me.s("FullName"), "Uploader" to c.me.s("FullName"),
        "UploadDate" to now(), "ModifiedDate" to now(), "MasterID" to taskId, "MasterType" to 1, "TaskID" to taskId,
        "ShareUserIDs" to share, "State" to 0, "ApplicationCode" to "TASKGO").also { s.attachments[id] = it }
}

/** Tasks a file also goes to: the ids listed, or every child with "use for all child tasks". */
private fun alsoTo(s: Store, taskId: Int, list: String?, allChildren: Boolean?): List<Int> =
    ((if (allChildren == true) s.childrenOf(taskId).mapNotNull { it.i("TaskID") } else emptyList()) +
        ids(list).mapNotNull { it.toIntOrNull() }).filter { it != taskId && s.task(it) != null }.distinct()

/** attachment/save-list: links uploaded files to the task (and ConfigClone's tasks); answers the AttachmentIDs. */
fun saveFileList(c: Call): Res {
    val s = c.store
    val out = ArrayList<Long>()
    for (p in c.list) {
        val taskId = p.i("TaskID") ?: p.i("MasterID")
        val t = s.task(taskId) ?: return fail("The task does not exist or has been deleted.", 1)
        val fileId = p.s("FileID") ?: return fail("FileID is required.")
        out.add(newAttachment(c, fileId, taskId!!, p.s("ShareUserIDs")).l("AttachmentID")!!)
        val cfg = p.o("ConfigClone")
        alsoTo(s, taskId, cfg?.s("ListTaskID") ?: cfg?.s("TaskIDs"), cfg?.b("IsUseForAllChild") ?: cfg?.b("UseForAllChild") ?: cfg?.b("UseAllChild"))
            .forEach { newAttachment(c, fileId, it, p.s("ShareUserIDs")) }
        s.log(taskId, c.me, "AddFile", "attached ${s.files[fileId]?.s("FileName")}")
        (s.people(t) + ids(p.s("ShareUserIDs"))).forEach {
            s.notify(it, c.me, "AddFile", "<b>${c.me.s("FullName")}</b> attached a file to <b>${t.s("TaskName")}</b>", t)
        }
    }
    return ok(arr(out))
}

/** clone-attachment: the task's files FileIDs go to TaskIDs (or every child) and are shared with CombinationIDs. */
fun shareFiles(c: Call): Res {
    val s = c.store; val b = c.body
    val taskId = b.i("TaskID") ?: return fail("TaskID is required.")
    val t = s.task(taskId) ?: return fail("The task does not exist or has been deleted.", 1)
    val files = ids(b.s("FileIDs"))
    if (files.isEmpty()) return fail("Choose a file to share.")
    val users = ids(b.s("CombinationIDs"))
    for (fid in files) {
        val src = s.attachmentsOf(taskId).firstOrNull { it.s("FileID") == fid } ?: s.attachments.values.firstOrNull { it.s("FileID") == fid }
        ?: return fail("The file does not exist.")
        src.put("ShareUserIDs", (ids(src.s("ShareUserIDs")) + users).distinct().joinToString(";").ifEmpty { null })
        alsoTo(s, taskId, b.s("TaskIDs"), b.b("UseAllChild")).forEach { attachCopy(s, src, it) }
    }
    users.forEach { s.notify(it, c.me, "ShareFile", "<b>${c.me.s("FullName")}</b> shared files of <b>${t.s("TaskName")}</b> with you", t) }
    return ok(true)
}

fun deleteAttachment(c: Call): Res {
    val a = c.store.attachments.remove(c.p[0].toLongOrNull() ?: -1) ?: return fail("The file does not exist.")
    c.store.log(a.i("TaskID") ?: 0, c.me, "DeleteFile", "removed ${a.s("FileName")}")
    return ok(true)
}

/** Download/10/{fileID}: a token for /api/Download/{token}. */
fun downloadToken(c: Call): Res {
    val id = c.p[0]
    if (!c.store.fileBytes.containsKey(id)) return fail("The file does not exist.")
    val token = UUID.randomUUID().toString().replace("-", "")
    c.store.downloadTokens[token] = id
    return ok(token)
}

private fun fileRes(s: Store, id: String?, inline: Boolean): Res {
    val bytes = id?.let { s.fileBytes[it] } ?: return Res(404, ByteArray(0), "text/plain")
    val f = s.files[id]
    val name = f?.s("FileName") ?: id
    val type = f?.s("ContentType") ?: URLConnection.guessContentTypeFromName(name) ?: "application/octet-stream"
    return Res(200, bytes, type, mapOf("Content-Disposition" to (if (inline) "inline" else "attachment") +
        "; filename*=UTF-8''" + URLEncoder.encode(name, "UTF-8").replace("+", "%20")))
}

fun download(c: Call) = fileRes(c.store, c.store.downloadTokens[c.p[0]], false)

/** /api/Image?storageType=10&fileName=<FileID> */
fun image(c: Call) = fileRes(c.store, c.q("fileName"), true)

/** No avatar pictures are kept: the app falls back to the initials. */
fun avatar(c: Call) = Res(404, ByteArray(0), "text/plain")
