/*
 * Robolectric test of task search from the main screen's header. The search icon starts a new
 * activity, fetched with AppHarness.next(main). Typing into the SearchView's edit text and sending
 * the IME search action runs the query against the backend stub. The test checks the results, the
 * count in the title, the empty state, and that Cancel finishes the screen.
 */
package vn.cyretro.taskgov.ui.main.list

import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import vn.cyretro.taskgov.AppHarness
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.customview.SearchView
import vn.cyretro.taskgov.entity.task.TaskDetailEntity
import vn.cyretro.taskgov.stub.backend.BackendStub
import vn.cyretro.taskgov.ui.main.MainActivity

@RunWith(RobolectricTestRunner::class)
class ListTaskSearchFragmentTest {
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

    @Test
    fun theHeadersSearchFindsMyTasksByName() {
        AppHarness.signIn("an.nguyen")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        AppHarness.idle()
        main.findViewById<View>(R.id.ivSearch).performClick()
        // The screen started by the search icon, returned by the harness, hosts
        // ListTaskSearchFragment.
        val screen = AppHarness.next(main) as FragmentActivity
        AppHarness.idle()
        val search = screen.supportFragmentManager.fragments.filterIsInstance<ListTaskSearchFragment>().single()

        val box = search.requireView().findViewById<SearchView>(R.id.searchView)
        box.etSearch.setText("report")
        // The IME search action on the edit text is what starts the query.
        box.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHarness.idle()
        // U001's tasks named "...report..." in the saved unit, with their count
        assertEquals(listOf(1), search.adapter.items.map { (it as TaskDetailEntity).taskID })
        // The title carries the number of results, here 1.
        assertTrue(search.requireView().findViewById<AppCompatTextView>(R.id.tvTitle).text.contains("1"))

        box.etSearch.setText("nothing like this")
        box.etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppHarness.idle()
        assertEquals(0, search.adapter.items.size)
        assertEquals(View.VISIBLE, search.requireView().findViewById<View>(R.id.lnNoData).visibility)

        // Cancel closes the search screen
        box.findViewById<View>(R.id.tvCancel).performClick()
        // Checked without idling, so Cancel finishes the activity synchronously.
        assertTrue(screen.isFinishing)
    }
}
