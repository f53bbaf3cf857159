/*
 * Checks the JSON wire format of the entities. Both the app's ISO-date Gson and a plain Gson write
 * TaskDetailEntity with PascalCase keys only, and both read PascalCase back, including nested
 * child tasks and a full round trip. It also checks that ERemindType's code property and getter
 * agree and that the codes run 0 to 3. GovConstant.serverUrl must replace only the scheme, host
 * and port, taken from the system property taskgov.server, and only when that property is set.
 */
package vn.cyretro.taskgov.entity

import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.entity.task.ERemindType
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.GovConstant

class WireKeysTest {

    /**
     * Running every check with both instances shows that the key mapping does not depend on the
     * custom Gson setup.
     */
    private val gsons = listOf(GovCommon.createGsonISODate(), com.google.gson.Gson())

    @Test
    fun entitiesAreWrittenWithPascalCaseKeysOnly() {
        val task = TaskDetailEntity(taskID = 3, executorID = "e", isSelectEndTime = true, combination = "[]")
        for (gson in gsons) {
            val json = JsonParser.parseString(gson.toJson(task)).asJsonObject
            assertEquals(3, json["TaskID"].asInt)
            assertEquals("e", json["ExecutorID"].asString)
            assertTrue(json["IsSelectEndTime"].asBoolean)
            assertEquals("[]", json["Combination"].asString)
            // None of these camel-case names may appear; the assert message names the key that
            // leaked.
            for (camel in listOf("taskID", "executorID", "combination", "viewType", "timeRange")) {
                assertFalse(camel, json.has(camel))
            }
        }
    }

    @Test
    fun pascalCaseJsonIsReadIntoTheProperties() {
        val json = "{\"TaskID\":5,\"TaskName\":\"T\",\"OwnerID\":\"o\",\"ListTaskChild\":[{\"TaskID\":6}]}"
        for (gson in gsons) {
            val task = gson.fromJson(json, TaskDetailEntity::class.java)
            assertEquals(5, task.taskID)
            assertEquals("T", task.taskName)
            assertEquals("o", task.ownerID)
            assertEquals(6, task.listTaskChild?.get(0)?.taskID)
            // Writing the read task out and reading it again must keep its values.
            val copy = gson.fromJson(gson.toJson(task), TaskDetailEntity::class.java)
            assertEquals(task.taskName, copy.taskName)
        }
        val employee = GovCommon.convertJsonToObject("{\"UserID\":\"u\",\"Email\":\"m\"}", EmployeeEntity::class.java)
        assertEquals("u", employee.userID)
        assertEquals("m", employee.email)
    }

    @Test
    fun remindTypeCodeIsTheSameInBothForms() {
        for (type in ERemindType.values()) {
            assertEquals(type.code, type.getCode())
        }
        // The codes follow declaration order: NONE, BEFORE_START_TIME, BEFORE_DEAD_LINE and BOTH
        // must map to 0 through 3 in that order.
        assertEquals(listOf(0, 1, 2, 3), ERemindType.values().map { it.code })
    }

    @Test
    fun serverUrlReplacesOnlySchemeHostAndPortWhenSet() {
        val key = "taskgov.server"
        // Saved so the finally block can restore it, keeping the property as it was for other
        // tests in the same JVM.
        val before = System.getProperty(key)
        try {
            System.clearProperty(key)
            // With the property unset, the URL is returned unchanged.
            assertEquals("https://app.example/api/x?a=1", GovConstant.serverUrl("https://app.example/api/x?a=1"))
            System.setProperty(key, "http://127.0.0.1:18080/")
            // Path and query are kept, and the property's trailing slash is not doubled.
            assertEquals("http://127.0.0.1:18080/api/x?a=1", GovConstant.serverUrl("https://app.example/api/x?a=1"))
            // A URL with no path yields only the new scheme, host and port, with no trailing
            // slash.
            assertEquals("http://127.0.0.1:18080", GovConstant.serverUrl("https://api.example"))
        } finally {
            if (before == null) System.clearProperty(key) else System.setProperty(key, before)
        }
    }
}
