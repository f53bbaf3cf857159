/*
 * Tests that NotificationEntity's mExtraData is derived from the ExtraData JSON string with
 * PascalCase keys, and is null when that string is absent, empty or not valid JSON. The object is
 * built again on every read, so edits to a returned object are not kept, and a new ExtraData
 * string shows up at once.
 */
package vn.cyretro.taskgov.entity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test

import vn.cyretro.taskgov.entity.notification.NotificationEntity

class NotificationEntityTest {

    @Test
    fun extraDataIsParsedFromItsPascalCaseKeys() {
        val entity = NotificationEntity(
            ExtraData = "{\"TaskID\":\"42\",\"SenderID\":\"u1\",\"SenderName\":\"An\",\"TaskName\":\"Report\"}"
        )
        val extra = entity.mExtraData!!
        assertEquals("42", extra.taskID)
        assertEquals("u1", extra.senderID)
        assertEquals("An", extra.senderName)
        // Unlike the other fields, this property keeps its capitalised name, TaskName.
        assertEquals("Report", extra.TaskName)
    }

    @Test
    fun missingEmptyOrMalformedExtraDataGivesNull() {
        assertNull(NotificationEntity().mExtraData)
        assertNull(NotificationEntity(ExtraData = "").mExtraData)
        assertNull(NotificationEntity(ExtraData = "{not json").mExtraData)
    }

    @Test
    fun extraDataIsParsedAgainOnEveryRead() {
        val entity = NotificationEntity(ExtraData = "{\"TaskID\":\"1\"}")
        val first = entity.mExtraData!!
        first.taskID = "changed"
        // A different instance on each read shows that the value is parsed again rather than
        // cached; the next line shows that the edit to first was lost.
        assertNotSame(first, entity.mExtraData)
        assertEquals("1", entity.mExtraData?.taskID)
        entity.ExtraData = "{\"TaskID\":\"2\"}"
        assertEquals("2", entity.mExtraData?.taskID)
    }
}
