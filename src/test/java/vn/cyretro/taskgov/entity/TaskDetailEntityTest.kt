/*
 * Tests the TaskDetailEntity properties that are derived from JSON strings or flat fields, and how
 * they write back. combinationList is parsed from combination, and setCoordinator fills
 * combinationIDs and combination. approvals filters the parsed list, and executor is assembled
 * from and split into the executor fields. addFileAttachment merges new uploads with the files
 * already in attachments and rewrites that string.
 */
package vn.cyretro.taskgov.entity

import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.entity.task.DataUploadFileEntity
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.enums.ModelSateEnum

class TaskDetailEntityTest {

    @Test
    fun combinationListIsParsedFromTheCombinationJson() {
        val task = TaskDetailEntity(combination = "[{\"UserID\":\"a\",\"FullName\":\"A\"},{\"UserID\":\"b\"}]")
        assertEquals(listOf("a", "b"), task.combinationList?.map { it.userID })
        assertEquals("A", task.combinationList?.get(0)?.fullName)
        // Malformed combination JSON gives null here, whereas malformed Approvals gives an empty
        // list (last assert of the approvals test).
        assertNull(TaskDetailEntity(combination = "{bad").combinationList)
    }

    @Test
    fun setCoordinatorJoinsIdsAndWritesTheJsonBack() {
        val task = TaskDetailEntity()
        task.setCoordinator(arrayListOf(EmployeeEntity(userID = "a"), EmployeeEntity(userID = "b")), true)
        // The IDs are joined with ';' in list order: "a" and "b" become "a;b".
        assertEquals("a;b", task.combinationIDs)
        val users = JsonParser.parseString(task.combination).asJsonArray
        assertEquals("a", users[0].asJsonObject["UserID"].asString)
        // Each coordinator written by setCoordinator with the true flag carries the Insert state
        // code.
        assertEquals(ModelSateEnum.Insert.code, users[1].asJsonObject["State"].asInt)

        // An empty list clears both fields to null rather than leaving an empty string or "[]".
        task.setCoordinator(arrayListOf(), true)
        assertNull(task.combinationIDs)
        assertNull(task.combination)
    }

    @Test
    fun approvalsDropRemovedOnesAndMalformedJsonGivesEmpty() {
        val task = TaskDetailEntity(Approvals = "[{\"Status\":1},{\"Status\":3},{\"Status\":2}]")
        // Of statuses 1, 3 and 2, only the entry with Status 3 is dropped, and the others keep
        // their order.
        assertEquals(listOf(1, 2), task.approvals?.map { it.status })
        assertTrue(TaskDetailEntity(Approvals = "nope").approvals!!.isEmpty())
    }

    @Test
    fun executorIsBuiltFromTheExecutorFieldsAndWritesThemBack() {
        val task = TaskDetailEntity(executorID = "e1", executorName = "Binh", executorPosition = "Dev")
        assertEquals("e1", task.executor?.userID)
        assertEquals("Dev", task.executor?.jobTitleName)
        task.executor = EmployeeEntity(userID = "e2", organizationUnitName = "Unit")
        assertEquals("e2", task.executorID)
        assertEquals("Unit", task.executorDepartment)
        // Setting executor to null clears the flat ID field as well.
        task.executor = null
        assertNull(task.executorID)
    }

    @Test
    fun addFileAttachmentKeepsOldFilesAsUpdatedAndAddsNewOnes() {
        val task = TaskDetailEntity(taskID = 7, attachments = "[{\"FileID\":\"old\",\"State\":0}]")
        val result = task.addFileAttachment(arrayListOf(DataUploadFileEntity(fileID = "new", fileName = "a.pdf")))
        assertEquals(listOf("old", "new"), result.map { it.fileID })
        // A file that was already attached is re-marked as Update, while the new upload gets
        // Insert and the task's ID (7) as masterID.
        assertEquals(ModelSateEnum.Update.code, result[0].state)
        assertEquals(ModelSateEnum.Insert.code, result[1].state)
        assertEquals(7, result[1].masterID)
        // The merged list is also written back into attachments, so the new file is at index 1 of
        // the stored JSON.
        val saved = JsonParser.parseString(task.attachments).asJsonArray
        assertEquals("new", saved[1].asJsonObject["FileID"].asString)
    }
}
