/*
 * Drives the calendar tab of the main screen. It has an "All" tab plus one tab per leader over a
 * CustomViewpager of CalendarDetailPagerFragment pages, a time chip that opens a range filter
 * dialog, and a bottom sheet for adding or editing entries. calendarTab() signs in, builds
 * MainActivity and taps slot 1 of the bottom bar. page() then picks the resumed page whose entity
 * matches the pager's current title, and rows() turns that page's list into readable text. Entries
 * are seeded into the stub store with times computed from today in the stub's zone, and saved
 * results are read back from the store under its lock.
 */
package vn.cyretro.taskgov.ui.main.calendar

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import java.io.File
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import vn.cyretro.taskgov.AppHarness
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.customview.bottomnavigation.CustomBottomNavigation
import vn.cyretro.taskgov.customview.dialog.DialogMessage
import vn.cyretro.taskgov.customview.viewpager.CustomViewpager
import vn.cyretro.taskgov.entity.list.ListTaskFilterEntity
import vn.cyretro.taskgov.enums.TaskDateEnum
import vn.cyretro.taskgov.enums.TaskFilterEnum
import vn.cyretro.taskgov.stub.backend.BackendStub
import vn.cyretro.taskgov.stub.backend.fmt
import vn.cyretro.taskgov.stub.backend.obj
import vn.cyretro.taskgov.stub.backend.s
import vn.cyretro.taskgov.stub.backend.zone
import vn.cyretro.taskgov.ui.main.MainActivity
import vn.cyretro.taskgov.ui.main.calendar.pager.CalendarDetailPagerFragment
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.PreferenceHelper

@RunWith(RobolectricTestRunner::class)
class CalendarFragmentTest {
    private lateinit var stub: BackendStub

    @Before
    fun setUp() {
        AppHarness.immediateRx()
        stub = AppHarness.startBackend()
    }

    @After
    fun tearDown() {
        stub.stop()
        AppHarness.resetRx()
    }

    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    /**
     * Robolectric does not measure views on its own. A fixed 1080×4000 layout makes RecyclerViews
     * create views for their items.
     */
    private fun layout(v: View) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        v.layout(0, 0, 1080, 4000)
    }

    /** Signs in, opens the main screen and taps the calendar slot of the bottom bar. */
    private fun calendarTab(user: String): Pair<MainActivity, CalendarFragment> {
        AppHarness.signIn(user)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHarness.idle()
        val bar = main.findViewById<CustomBottomNavigation>(R.id.bottomBar)
        // The bar must be laid out before findViewHolderForAdapterPosition(1) returns a holder;
        // without the layout the !! throws.
        layout(bar)
        bar.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        AppHarness.idle()
        return main to all(main.supportFragmentManager).filterIsInstance<CalendarFragment>().single()
    }

    private fun tabs(cal: CalendarFragment) = cal.requireView().findViewById<TabLayout>(R.id.tlTabLayout)
    private fun pager(cal: CalendarFragment) = cal.requireView().findViewById<CustomViewpager>(R.id.vpContent)

    /**
     * Each tab's label comes from its custom view's tvTextName, not from the tab's own text.
     */
    private fun tabNames(cal: CalendarFragment) = (0 until tabs(cal).tabCount)
        .map { tabs(cal).getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tvTextName).text.toString() }

    /** The page shown now. */
    private fun page(cal: CalendarFragment): CalendarDetailPagerFragment {
        // Idles first, so a tab switch has settled before the page is looked up.
        AppHarness.idle()
        val shown = pager(cal).currentItem
        // More than one page fragment can exist at once. The one wanted is resumed and has an
        // mEntity equal to the adapter's title at the current index; single() fails if none or
        // several match.
        return cal.childFragmentManager.fragments.filterIsInstance<CalendarDetailPagerFragment>()
            .single { it.isResumed && it.mEntity == (pager(cal).adapter as vn.cyretro.taskgov.ui.main.calendar.adapter.CalendarViewPagerAdapter).titles[shown] }
    }

    private fun rowViews(page: CalendarDetailPagerFragment): List<View> {
        val list = page.requireView().findViewById<RecyclerView>(R.id.rcvListCalendar)
        layout(list)
        // Laid out, idled, then laid out again, so items that arrive while idling also get views.
        AppHarness.idle()
        layout(list)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** Rows as the user reads them: "# <day header>" or the entry's title. */
    private fun rows(page: CalendarDetailPagerFragment) = rowViews(page).map {
        // Entry rows have tvContentItem. Rows without it are day headers and come out as "# " plus
        // their tvTime text, for example "# Today, dd/MM/yyyy".
        it.findViewById<TextView>(R.id.tvContentItem)?.text?.toString() ?: ("# " + it.findViewById<TextView>(R.id.tvTime).text)
    }

    private fun row(page: CalendarDetailPagerFragment, title: String) =
        rowViews(page).single { it.findViewById<TextView>(R.id.tvContentItem)?.text?.toString() == title }

    /**
     * Formats the start of today plus offset days in the stub's zone as dd/MM/yyyy, the form that
     * headers and the time chip are checked against.
     */
    private fun day(offset: Long): String =
        SimpleDateFormat("dd/MM/yyyy").format(Date(LocalDate.now(zone).plusDays(offset).atStartOfDay(zone).toInstant().toEpochMilli()))

    /**
     * Gives the given whole hour on today plus offset days in the stub's zone, formatted by fmt;
     * at(-1, 9) is 09:00 yesterday.
     */
    private fun at(offset: Long, hour: Int) = fmt(LocalDate.now(zone).plusDays(offset).atTime(hour, 0).atZone(zone).toInstant().toEpochMilli())

    /**
     * Each seeded entry runs 09:00–10:00 on its day in Room 2 and is created by U001. The host is
     * the given user id, and an existing entry with the same id is overwritten.
     */
    private fun addEntry(id: Int, name: String, host: String, dayOffset: Long) = synchronized(stub.store) {
        stub.store.schedules[id] = obj("ScheduleID" to id, "ScheduleName" to name, "UserID" to host, "FromDate" to at(dayOffset, 9),
            "ToDate" to at(dayOffset, 10), "Address" to "Room 2", "CreatedUserID" to "U001")
    }

    private fun schedule(id: Int): JsonObject? = synchronized(stub.store) { stub.store.schedules[id]?.deepCopy() }

    /**
     * Opens the filter dialog from the time chip and lays out its list. It then clicks the single
     * row whose label matches; a missing or repeated label fails.
     */
    private fun pickFilter(main: MainActivity, cal: CalendarFragment, label: String) {
        cal.requireView().findViewById<View>(R.id.lnTime).performClick()
        AppHarness.idle()
        val dialog = main.supportFragmentManager.findFragmentByTag("ListTaskFilterDialog")!!
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rcvData)
        layout(list)
        (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tvName).text.toString() == label }
            .findViewById<View>(R.id.lnRoot).performClick()
        AppHarness.idle()
    }

    @Test
    fun browsingShowsATabPerLeaderPlusAllAndTheTimeChipChangesTheRange() {
        // Entry 20 is today for U002 and entry 21 is a week ago for U001. The default range shows
        // the first and not the second.
        addEntry(20, "Press conference", "U002", 0)
        addEntry(21, "Old review", "U001", -7)
        val (main, cal) = calendarTab("an.nguyen")
        assertEquals(listOf("All", "Nguyen Van An", "Tran Thi Binh", "Le Van Cuong"), tabNames(cal))
        // "All" (this week): every leader's entries, today's under today's header.
        val allRows = rows(page(cal))
        // The row just above the seeded "Weekly briefing" must be today's header, which shows that
        // entries are listed under their day's header.
        assertEquals("# Today, ${day(0)}", allRows[allRows.indexOf("Weekly briefing") - 1])
        assertTrue(allRows.contains("Press conference"))
        assertFalse(allRows.contains("Old review"))

        // One leader's tab: only that leader's entries.
        tabs(cal).getTabAt(2)!!.select()
        val binh = rows(page(cal))
        assertTrue(binh.contains("Press conference"))
        assertFalse(binh.contains("Weekly briefing"))

        // Goes back to All before filtering, so the last-week result covers every leader.
        tabs(cal).getTabAt(0)!!.select()
        pickFilter(main, cal, "Last week")
        assertTrue(cal.requireView().findViewById<TextView>(R.id.tvTime).text.toString().startsWith("Last week"))
        val lastWeek = rows(page(cal))
        assertTrue(lastWeek.contains("Old review"))
        assertFalse(lastWeek.contains("Weekly briefing"))
    }

    @Test
    fun entriesAreGroupedByDayAndOnlyScheduleRolesMayAdd() {
        addEntry(22, "Yesterday's visit", "U002", -1)
        addEntry(23, "Tomorrow's talk", "U001", 1)
        addEntry(24, "Later meeting", "U001", 2)
        // The range last chosen with "Option": yesterday to the day after tomorrow.
        PreferenceHelper.getInstance().put("CALENDAR_FILTER", GovCommon.convertObjectToJson(
            ListTaskFilterEntity(TaskFilterEnum.CALENDAR, TaskDateEnum.CUSTOM.code, "Option").apply { fromDate = at(-1, 0); toDate = at(2, 0) }))
        val cal = calendarTab("an.nguyen").second
        assertTrue(cal.requireView().findViewById<TextView>(R.id.tvTime).text.toString().startsWith("Option (${day(-1)} - ${day(2)})"))
        val shown = rows(page(cal))
        // Finds the nearest header above the given title.
        fun header(of: String) = shown.subList(0, shown.indexOf(of)).last { it.startsWith("# ") }
        assertEquals("# Yesterday, ${day(-1)}", header("Yesterday's visit"))
        assertEquals("# Today, ${day(0)}", header("Weekly briefing"))
        assertEquals("# Tomorrow, ${day(1)}", header("Tomorrow's talk"))
        // A day beyond tomorrow gets no relative word, only its date.
        assertEquals("# ${day(2)}", header("Later meeting"))
        // One header per day.
        assertEquals(shown.filter { it.startsWith("# ") }.distinct(), shown.filter { it.startsWith("# ") })
        assertEquals(View.VISIBLE, page(cal).requireView().findViewById<View>(R.id.tvAddCalendar).visibility)

        // "Schedule" alone is enough; no role, no add button.
        assertEquals(View.VISIBLE, page(calendarTab("binh.tran").second).requireView().findViewById<View>(R.id.tvAddCalendar).visibility)
        assertEquals(View.GONE, page(calendarTab("cuong.le").second).requireView().findViewById<View>(R.id.tvAddCalendar).visibility)
    }

    @Test
    fun addingAnEntryForALeaderSavesItAndMovesToThatLeadersTab() {
        val (main, cal) = calendarTab("an.nguyen")
        page(cal).requireView().findViewById<View>(R.id.tvAddCalendar).performClick()
        AppHarness.idle()
        val sheet = main.supportFragmentManager.findFragmentByTag("AddCalendarFragment") as AddCalendarFragment
        val v = sheet.requireView()
        v.findViewById<EditText>(R.id.edtName).setText("Flood drill")
        v.findViewById<EditText>(R.id.etLocationCalendar).setText("Ward 5")
        // Start and end: the date dialog opens on today, 08:00 and 17:30.
        for (field in listOf(R.id.rlFromDate, R.id.rlToDate)) {
            v.findViewById<View>(field).performClick()
            AppHarness.idle()
            // btnFinish accepts the dialog's starting value unchanged: 08:00 for the start and
            // 17:30 for the end.
            main.supportFragmentManager.findFragmentByTag("FormDateDialog")!!.requireView().findViewById<View>(R.id.btnFinish).performClick()
            AppHarness.idle()
        }
        // Saving with no host is refused.
        v.findViewById<View>(R.id.tvSave).performClick()
        AppHarness.idle()
        // The store still holds the 4 entries it started with, so nothing was saved without a
        // host.
        synchronized(stub.store) { assertEquals(4, stub.store.schedules.size) }

        // The host: Tran Thi Binh, from the leader picker.
        v.findViewById<View>(R.id.lnSelectedHost).performClick()
        AppHarness.idle()
        val picker = sheet.childFragmentManager.findFragmentByTag("ChooseLeaderDialog")!!
        // The picker is a child of the sheet, and its list sits in a nested fragment, so its
        // descendants are searched for the one whose view holds rcvData.
        val leaders = all(picker.childFragmentManager).single { it.view?.findViewById<View>(R.id.rcvData) != null }
            .requireView().findViewById<RecyclerView>(R.id.rcvData)
        layout(leaders)
        (0 until leaders.childCount).map { leaders.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.tvName).text.toString() == "Tran Thi Binh" }.performClick()
        AppHarness.idle()
        assertEquals("Tran Thi Binh", v.findViewById<TextView>(R.id.tvName).text.toString())

        // A PDF for the entry: picked, uploaded, and its name shown in the sheet.
        shadowOf(main.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        v.findViewById<View>(R.id.tvChooseFile).performClick()
        AppHarness.idle()
        // The picker was started for a result. Feeding back RESULT_OK with a file Uri from the
        // cache directory acts as the user picking the PDF.
        val chooser = shadowOf(main).nextStartedActivityForResult
        val pdf = File(main.cacheDir, "agenda.pdf").apply { writeText("drill agenda") }
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(pdf)))
        AppHarness.idle()
        assertEquals("agenda.pdf", v.findViewById<TextView>(R.id.tvFileName).text.toString())
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.tvChooseFileAgain).visibility)

        v.findViewById<View>(R.id.tvSave).performClick()
        AppHarness.idle()
        val saved = synchronized(stub.store) { stub.store.schedules.values.single { it.s("ScheduleName") == "Flood drill" }.deepCopy() }
        assertEquals("U002", saved.s("UserID"))
        assertEquals("Ward 5", saved.s("Address"))
        assertEquals("agenda.pdf", saved.s("AttachmentName"))
        // The attachment id must equal the id of the only file in the store, which is the one
        // created by the upload.
        assertEquals(synchronized(stub.store) { stub.store.files.values.single().s("FileID") }, saved.s("AttachmentID"))
        // Times are compared to the minute, using the first 16 characters. The expected end keeps
        // at(0, 17) up to the hour (13 characters) and then adds ":30", because at() only takes
        // whole hours.
        assertEquals(at(0, 8)!!.take(16), saved.s("FromDate")!!.take(16))
        assertEquals(at(0, 17)!!.take(13) + ":30", saved.s("ToDate")!!.take(16))
        assertNull(main.supportFragmentManager.findFragmentByTag("AddCalendarFragment"))
        // After saving, the pager moves to index 2, the tab of the host who was picked.
        assertEquals(2, pager(cal).currentItem)
        assertTrue(rows(page(cal)).contains("Flood drill"))
    }

    @Test
    fun editingAnEntryFromItsRowSavesTheChanges() {
        val (main, cal) = calendarTab("an.nguyen")
        // Tapping the row's content opens the same sheet used for adding, filled with the entry's
        // values.
        row(page(cal), "Weekly briefing").findViewById<View>(R.id.lnContentView).performClick()
        AppHarness.idle()
        val sheet = main.supportFragmentManager.findFragmentByTag("AddCalendarFragment") as AddCalendarFragment
        val v = sheet.requireView()
        assertEquals("Weekly briefing", v.findViewById<EditText>(R.id.edtName).text.toString())
        assertEquals("Meeting room 1", v.findViewById<EditText>(R.id.etLocationCalendar).text.toString())
        assertEquals("Nguyen Van An", v.findViewById<TextView>(R.id.tvName).text.toString())

        v.findViewById<EditText>(R.id.edtName).setText("Weekly briefing (moved)")
        v.findViewById<EditText>(R.id.etLocationCalendar).setText("Meeting room 2")
        v.findViewById<View>(R.id.tvSave).performClick()
        AppHarness.idle()
        val saved = schedule(1)!!
        assertEquals("Weekly briefing (moved)", saved.s("ScheduleName"))
        assertEquals("Meeting room 2", saved.s("Address"))
        // Only the name and address changed, so the host stays U001.
        assertEquals("U001", saved.s("UserID"))
        assertTrue(rows(page(cal)).contains("Weekly briefing (moved)"))
    }

    @Test
    fun deletingAnEntryFromItsRowRemovesIt() {
        val (main, cal) = calendarTab("an.nguyen")
        val page = page(cal)
        // Deleting from the row also asks for confirmation through a DialogMessage.
        row(page, "Weekly briefing").findViewById<View>(R.id.llDeleteCalendar).performClick()
        AppHarness.idle()
        val confirm = all(main.supportFragmentManager).filterIsInstance<DialogMessage>().single()
        confirm.requireView().findViewById<View>(R.id.tvAccept).performClick()
        AppHarness.idle()
        assertNull(schedule(1))
        // The same page instance is read again, so its list must have reloaded without the entry.
        assertFalse(rows(page).contains("Weekly briefing"))
    }

    @Test
    fun aPageWhoseFirstLoadFailsDropsItsPlaceholder() {
        val cal = calendarTab("an.nguyen").second
        // With the stub stopped, every later request fails.
        stub.stop()
        // Selecting the third tab makes the fourth tab's page, whose first load then fails.
        tabs(cal).getTabAt(2)!!.select()
        AppHarness.idle()
        // Found by the adapter's title at index 3 rather than by the current item, since this page
        // is built next to the selected tab and never shown. Its shimmer placeholder must be
        // hidden after the failure.
        val failed = cal.childFragmentManager.fragments.filterIsInstance<CalendarDetailPagerFragment>()
            .single { it.mEntity == (pager(cal).adapter as vn.cyretro.taskgov.ui.main.calendar.adapter.CalendarViewPagerAdapter).titles[3] }
        assertEquals(View.GONE, failed.requireView().findViewById<View>(R.id.frmShimmerCalendar).visibility)
    }
}
