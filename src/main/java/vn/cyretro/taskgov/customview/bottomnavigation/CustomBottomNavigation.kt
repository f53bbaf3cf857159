/*
 * Shows a horizontal row of tabs backed by NavigationAdapter and forwards taps to an optional
 * ClickBottomBar listener. setData builds a fresh adapter wired to onClickItemListener, so a tap
 * first marks the tab selected in the adapter and only then notifies the listener. setData must
 * run before any tap or any read of adapter or adapter_2, since the lateinit adapter is unset
 * until then.
 */
package vn.cyretro.taskgov.customview.bottomnavigation

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.cyretro.taskgov.utils.GovCommon

class CustomBottomNavigation : RecyclerView {
    interface ClickBottomBar {
        fun onClickBottomBar(position: Int)
    }

    /**
     * Replaced on each setData call; reading it earlier throws because it is lateinit.
     */
    lateinit var adapter: NavigationAdapter
    val adapter_2: NavigationAdapter get() = adapter
    private var clickBottomBar: ClickBottomBar? = null

    constructor(context: Context) : super(context){
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        initView()
    }

    constructor (context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr){
        initView()
    }

    private fun initView() {
        try {
            layoutManager =
                LinearLayoutManager( context, LinearLayoutManager.HORIZONTAL, false)
            setHasFixedSize(true)
        } catch (oEx: Exception) {
            GovCommon.handleException(oEx)
        }
    }

    /**
     * Selection is updated before the listener runs, so the listener sees the new state; a tap on
     * the add tab leaves the selection alone but is still reported.
     */
    private fun onClickItemListener(position: Int) {
        try {
            adapter.setSelectedTab(position)
            clickBottomBar?.onClickBottomBar(position)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    fun setClickBottomBar(clickBottomBar: ClickBottomBar) {
        this.clickBottomBar = clickBottomBar
    }

    fun setData(navigationObjects: List<NavigationObject>) {
        try {
            adapter =
                NavigationAdapter( context, this::onClickItemListener)
            adapter.setData(navigationObjects)
            // RecyclerView's own setter, since the adapter property above shadows it
            setAdapter(adapter)
        } catch (oEx: Exception) {
            GovCommon.handleException(oEx)
        }
    }
}
