/*
 * Shows calendar entries as a strip of tabs and pages, with one tab per leader after a leading
 * combined entry, above a paged list of items filtered by a cached date range. Setup runs as a
 * chain: initView asks the presenter for permissions, successGetUserPermission records whether the
 * user may add and then requests leaders, and getLeaderSuccess builds the pager and loads the
 * first page. The date filter lives in filterEntity, is saved as JSON under "CALENDAR_FILTER", and
 * is copied into paramEntity before each request. Paging depends on the scroll listener and the
 * isProcessingLoadMore and canLoadMore flags, and EventBus events reload the list or jump to a
 * leader's tab.
 */
package vn.cyretro.taskgov.ui.main.calendar

import android.os.Build
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.drakeet.multitype.MultiTypeAdapter
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject

import java.util.Calendar
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.customview.dialog.ListTaskFilterDialog
import vn.cyretro.taskgov.customview.viewpager.CustomViewpager
import vn.cyretro.taskgov.entity.calendar.BossEntity
import vn.cyretro.taskgov.entity.calendar.CalendarEntity
import vn.cyretro.taskgov.entity.calendar.ListCalendarEntity
import vn.cyretro.taskgov.entity.calendar.ListCalendarParam
import vn.cyretro.taskgov.entity.list.ListTaskFilterEntity
import vn.cyretro.taskgov.enums.TaskDateEnum
import vn.cyretro.taskgov.enums.TaskFilterEnum
import vn.cyretro.taskgov.events.EventAddEditCalendar
import vn.cyretro.taskgov.events.EventCalendarRefreshLayout
import vn.cyretro.taskgov.events.EventReloadCalendar
import vn.cyretro.taskgov.ui.main.calendar.adapter.CalendarViewPagerAdapter
import vn.cyretro.taskgov.utils.DateTimeHelper
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.PreferenceHelper
import vn.cyretro.taskgov.utils.StringUtility
import vn.cyretro.taskgov.viewholder.calendar.CalendarViewHolder

/**
 * View side of ICalendarContract; each presenter callback wraps its work in try/catch and passes
 * exceptions to GovCommon.handleException instead of letting them propagate.
 */
class CalendarFragment : BaseFragment<ICalendarContract.ICalendarPresenter>(), ICalendarContract.ICalendarView {

    /*adapter loại view*/
    private val adapter: MultiTypeAdapter = MultiTypeAdapter()

    /*layout manager*/
    private lateinit var layoutManager: LinearLayoutManager

    /*param entity*/
    private var paramEntity: ListCalendarParam = ListCalendarParam()

    /*filter entity*/
    internal lateinit var filterEntity: ListTaskFilterEntity

    /*có đang load more không*/
    private var isProcessingLoadMore = false

    /**có thể loadmore hay không**/
    private var canLoadMore: Boolean = false

    /*quyền thêm mới*/
    private var isHasAddPermission = false

    /*adapter view pager*/
    private var mAdapterViewPager: CalendarViewPagerAdapter? = null

    /*list data*/
    private var mListData = arrayListOf<BossEntity>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_calendar
    }

    /**
     * The presenter shares the fragment's compositeDisposable from BaseFragment.
     */
    override fun getPresenter(): ICalendarContract.ICalendarPresenter {
        return CalendarPresenter(this, compositeDisposable)
    }

    override fun getLeaderSuccess(listBoss: ArrayList<BossEntity>?) {
        try {
            // A null or empty result builds no pager and sends no request; mListData then stays
            // empty, so a later swipe restarts the whole setup chain.
            if (!listBoss.isNullOrEmpty()) {
                //lưu cache
                GovCommon.setCacheLeader(listBoss)
                // mListData now refers to the same list object as listBoss, so the insert below
                // also changes listBoss.
                mListData = listBoss
                // Joins every leader ID with commas and no trailing comma, e.g. IDs 5, 7 and 9
                // give "5,7,9".
                val listID = StringBuilder()
                listBoss.forEachIndexed { index, bossEntity ->
                    listID.append(bossEntity.userID)
                    if (index != listBoss.size - 1) listID.append(",")
                }
                // Prepends an "all" entry whose userID is the joined string, so choosing it sends
                // every leader ID at once through userIDLeaders.
                mListData.add(0, BossEntity(userID = listID.toString(), fullName = getString(R.string.all)))
                //check nếu list boss empty thì hiện view k có data
                checkListBossIsEmpty()
                // mặc đinh lãnh đạo đầu tiên
                if (selectedLeader == null) {
                    // Because listBoss and mListData are the same list, index 0 here is the
                    // combined "all" entry just inserted, so the first load covers every leader.
                    selectedLeader = listBoss[0]
                }
                // initViewPager reads isHasAddPermission, which successGetUserPermission sets
                // before it requests leaders, so the permission step has already run.
                initViewPager()
                refreshList(true)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Order matters: the filter must be loaded before displayTime reads filterEntity, and the
     * recycler and its layout manager must exist before the scroll listener uses them.
     * getUserPermission starts the permission, leader and list chain.
     */
    override fun initView(view: View) {
        try {
            EventBus.getDefault().register(this)
            getFilterCache()
            initRcvData()
            initListener()
            displayTime()
            mPresenter.getUserPermission()
            refreshLayout()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onDestroy() {
        // Unregistering stops the bus from delivering events to a destroyed fragment, where
        // requireView would throw.
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    /**
     * View pager listener
     */
    private fun initViewPager() {
        try {
            val listFragment = arrayListOf<Fragment>()
            // With more than two entries (the "all" entry plus at least two leaders) tabs scroll
            // and are centred; otherwise they are fixed and fill the width.
            if (mListData.size > 2) {
                requireView().findViewById<TabLayout>(R.id.tlTabLayout).tabMode = TabLayout.MODE_SCROLLABLE
                requireView().findViewById<TabLayout>(R.id.tlTabLayout).tabGravity = TabLayout.GRAVITY_CENTER
            } else {
                requireView().findViewById<TabLayout>(R.id.tlTabLayout).tabMode = TabLayout.MODE_FIXED
                requireView().findViewById<TabLayout>(R.id.tlTabLayout).tabGravity = TabLayout.GRAVITY_FILL
            }
            // The pager adapter gets add/edit rights if either the global check or the role read
            // in successGetUserPermission grants them.
            var isAddEditPermission = GovCommon.hasAddEditPermission()
            // có 1 trong 2 quyền thì hiện
            if (isAddEditPermission || isHasAddPermission) isAddEditPermission = true
            mAdapterViewPager = CalendarViewPagerAdapter(mActivity, childFragmentManager, listFragment, mListData, isAddEditPermission)
            requireView().findViewById<CustomViewpager>(R.id.vpContent).adapter = mAdapterViewPager
            // Swipe paging is off, so pages change only through tab taps or onReloadTab.
            requireView().findViewById<CustomViewpager>(R.id.vpContent).setSwipePagingEnabled(false)
            requireView().findViewById<CustomViewpager>(R.id.vpContent).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    /*k dùng*/
                }

                // Restyles every tab's custom view: the selected one gets the blue background and
                // white text, and the rest get a white background, grey header and black name. The
                // matching leader then becomes selectedLeader and the list reloads for that
                // leader.
                override fun onPageSelected(position: Int) {
                    for (i in 0 until mListData.size) {
                        if (i == position) {
                            requireView().findViewById<TabLayout>(R.id.tlTabLayout).getTabAt(i)?.customView?.setBackgroundResource(R.drawable.bg_blue_radius_tab)
                            requireView().findViewById<TabLayout>(R.id.tlTabLayout).getTabAt(i)?.customView?.findViewById<TextView>(R.id.tvTextHeader)?.setTextColor(resources.getColor(R.color.white))
                            requireView().findViewById<TabLayout>(R.id.tlTabLayout).getTabAt(i)?.customView?.findViewById<TextView>(R.id.tvTextName)?.setTextColor(resources.getColor(R.color.white))
                        } else {
                            requireView().findViewById<TabLayout>(R.id.tlTabLayout).getTabAt(i)?.customView?.setBackgroundResource(R.drawable.bg_white_radius_tab)
                            requireView().findViewById<TabLayout>(R.id.tlTabLayout).getTabAt(i)?.customView?.findViewById<TextView>(R.id.tvTextHeader)?.setTextColor(resources.getColor(R.color.textUnSelectItem))
                            requireView().findViewById<TabLayout>(R.id.tlTabLayout).getTabAt(i)?.customView?.findViewById<TextView>(R.id.tvTextName)?.setTextColor(resources.getColor(R.color.black))
                        }
                    }
                    selectedLeader = mListData[position]
                    refreshList(true)
                }

                override fun onPageScrollStateChanged(state: Int) {
                    /*k dùng*/
                }

            })
            //set tabview và vpcontent
            requireView().findViewById<TabLayout>(R.id.tlTabLayout).setupWithViewPager(requireView().findViewById<CustomViewpager>(R.id.vpContent))
            // Custom tab views are set after setupWithViewPager, because that call rebuilds the
            // tabs from the adapter and would discard views set earlier. The second argument marks
            // the initially selected tab for styling.
            for (i in 0 until mListData.size) {
               val nTab = requireView().findViewById<TabLayout>(R.id.tlTabLayout).getTabAt(i)
                nTab?.customView = mAdapterViewPager?.getTabView(i, i == requireView().findViewById<TabLayout>(R.id.tlTabLayout).selectedTabPosition)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * refresh layout listener
     */
    private fun refreshLayout() {
        try {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swpCalendarOverview).setOnRefreshListener {
                //ngừng refresh
                requireView().findViewById<SwipeRefreshLayout>(R.id.swpCalendarOverview).isRefreshing = false
                // With no leaders loaded, the setup chain restarts from permissions; otherwise
                // only the pager pages are told to refresh through EventCalendarRefreshLayout.
                if (mListData.isEmpty()) {
                    mPresenter.getUserPermission()
                } else {
                    //refresh view pager
                    EventBus.getDefault().post(EventCalendarRefreshLayout())
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**check list boss**/
    private fun checkListBossIsEmpty() {
        try {
            // Shows the no-data layout and hides tabs and pager when there are no leaders, and
            // does the reverse otherwise.
            if (mListData.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.llNoDataCalendarOverview).visibility = View.VISIBLE
                requireView().findViewById<TabLayout>(R.id.tlTabLayout).visibility = View.GONE
                requireView().findViewById<CustomViewpager>(R.id.vpContent).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.llNoDataCalendarOverview).visibility = View.GONE
                requireView().findViewById<TabLayout>(R.id.tlTabLayout).visibility = View.VISIBLE
                requireView().findViewById<CustomViewpager>(R.id.vpContent).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * khởi tạo recyclerview
     */
    private fun initRcvData() {
        try {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rcvData).layoutManager = layoutManager
            // CalendarEntity rows are drawn by CalendarViewHolder, which sends its clicks to
            // itemListener.
            adapter.register(CalendarEntity::class.java, CalendarViewHolder(mActivity, itemListener))
            requireView().findViewById<RecyclerView>(R.id.rcvData).adapter = adapter
            // Starts with an empty list so the adapter has items before the first reply arrives.
            adapter.items = arrayListOf<Any>()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * khởi tạo listener
     */
    private fun initListener() {
        try {
            // Tapping lnTime opens the date filter dialog; the scroll listener handles paging.
            requireView().findViewById<LinearLayout>(R.id.lnTime).setOnClickListener(timeListener)
            requireView().findViewById<RecyclerView>(R.id.rcvData).addOnScrollListener(scrollListener)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    //check nếu là ROle SCHEDULE hoặc ADMIN mới hiện add item
    private fun checkAddItem(listData: java.util.ArrayList<ListCalendarEntity>) {
        // When the user may add, a placeholder with isAddItem set goes in at index 0 of a
        // first-page result, giving an add row at the top; appended pages never get one.
        if (isHasAddPermission) {
            val listCalendarEntity = ListCalendarEntity()
            listCalendarEntity.isAddItem = true
            listData.add(0, listCalendarEntity)
        }
    }

    /**
     * call refresh service
     */
    internal fun refreshList(needShimmer : Boolean) {
        try {
            // Every refresh starts again from the first page.
            callServiceGetData(false)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * call service
     */
    private fun callServiceGetData(isLoadMore : Boolean) {
        try {
            convertFilterToParam()
            // A refresh resets PageIndex to 0, and a load-more adds one to the current value,
            // treating null as 0, so successive pages request 0, 1, 2 and so on.
            paramEntity.PageIndex = if (isLoadMore) (paramEntity.PageIndex ?: 0) + 1 else 0
            mPresenter.getData(paramEntity)
            // Until the reply arrives the list is hidden and the no-data layout is shown;
            // successGetListCalendar sets both back. The bus event also asks the pager pages to
            // refresh.
            requireView().findViewById<ShimmerFrameLayout>(R.id.frmShimmer).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rcvData).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.lnNoData).visibility = View.VISIBLE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swMain).isRefreshing = false
            EventBus.getDefault().post(EventCalendarRefreshLayout())
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * convert filter to params
     */
    private fun convertFilterToParam() {
        try {
            // Preset ranges are recomputed from today on every request, so "this week" follows the
            // clock; a CUSTOM range keeps the dates the dialog stored.
            if (filterEntity.id!=TaskDateEnum.CUSTOM.code) {
                val date = getDateRange(filterEntity.id)
                filterEntity.fromDate = DateTimeUtil.convertDateToString(date[0], "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
                filterEntity.toDate = DateTimeUtil.convertDateToString(date[1], "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
            }
            // The stored strings are parsed and formatted again, so the request dates always use
            // the pattern shown; a null selectedLeader sends a null userIDLeaders.
            paramEntity.userID = GovCommon.getCacheUser().userID
            paramEntity.userIDLeaders = selectedLeader?.userID
            paramEntity.fromDate = DateTimeUtil.convertDateToString(
                DateTimeUtil.getDateFromString(filterEntity.fromDate).toDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
            paramEntity.toDate = DateTimeUtil.convertDateToString(
                DateTimeUtil.getDateFromString(filterEntity.toDate).toDate(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onFailed() {
        // Clears the load-more flag so that scrolling can request again after a failed call.
        isProcessingLoadMore = false
        try {
            Toast.makeText(mActivity, getText(R.string.ApplicationError), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun successGetListCalendar(data: java.util.ArrayList<ListCalendarEntity>) {
        try {
            requireView().findViewById<ShimmerFrameLayout>(R.id.frmShimmer).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rcvData).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.lnNoData).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swMain).isRefreshing = false
            // During load-more an empty page changes nothing but the flags; an empty first page
            // shows the no-data view, with the add row still in the list when the user may add.
            if (data.isEmpty()) {
                if (!isProcessingLoadMore) {
                    checkAddItem(data)
                    adapter.items = data
                    adapter.notifyDataSetChanged()
                    requireView().findViewById<RelativeLayout>(R.id.lnNoData).visibility = View.VISIBLE
                    requireView().findViewById<AppCompatImageView>(R.id.ivNoData).setImageResource(R.drawable.ic_task_empty)
                    requireView().findViewById<TextView>(R.id.tvNoData).text = getString(R.string.no_data)
                }
            } else {
                if (isProcessingLoadMore) {
                    // Appends to the current list in place, e.g. 21 rows (20 entries plus the add
                    // row) give lastIndex 20, so a page of 20 is announced at positions 21 to 40.
                    val lastIndex = adapter.items.size - 1
                    (adapter.items as ArrayList<ListCalendarEntity>).addAll(data)
                    adapter.notifyItemRangeInserted(lastIndex + 1, data.size)
                } else {
                    checkAddItem(data)
                    adapter.items = data
                    adapter.items
                    adapter.notifyDataSetChanged()
                }
            }
            // A reply of 20 or more rows counts as a full page and allows another load, while
            // fewer rows stop paging until the next refresh. On a first page, data already
            // contains the add row, so 19 entries plus that row also count as 20.
            canLoadMore = data.size >= 20
            isProcessingLoadMore = false
        } catch (e: Exception) {
            GovCommon.handleException(e)
            // The flag is cleared on error too, so paging cannot stay blocked.
            isProcessingLoadMore = false
        }

    }

    //chọn boss
    private var selectedLeader : BossEntity? = null

    /**
     * Roles is read as one string and matched by case-sensitive substring for "ADMIN" or
     * "Schedule"; a missing Permission object or Roles key leaves add permission false. getLeader
     * is requested either way, which continues the setup chain.
     */
    override fun successGetUserPermission(data: JsonObject) {
        try {
            //check quyền
            if (data.has("Permission") && data.get("Permission").isJsonObject){
                if (data.getAsJsonObject("Permission").has("Roles")){
                    val checkRole = data.getAsJsonObject("Permission").get("Roles").asString
                    //có quyền admin hoặc schedule
                    if (checkRole.contains("ADMIN") || checkRole.contains("Schedule"))  {
                       isHasAddPermission = true
                    }
                }
            }
            mPresenter.getLeader()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * hàm click item lịch
     */
    private val itemListener = object : CalendarViewHolder.ItemListener {
        override fun onClick(item: CalendarEntity) {
            try {
                // Opens the detail screen in a standalone activity, passing the tapped item and
                // the add permission.
                AloneFragmentActivity.with(mActivity)
                    .parameters(CalendarDetailFragment.newBundle(item,isHasAddPermission))
                    .start(CalendarDetailFragment::class.java)
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }

        override fun onClickAdd() {
            try {
                // The lambda given to the add dialog reloads the list from the first page whenever
                // the dialog calls it.
                val newDialog = AddCalendarFragment(null, null) { refreshList(true) }
                newDialog.show(mActivity.supportFragmentManager)
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }
    /**
     * load more
     */
    private val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Runs on every scroll event, but only goes on when the network check passes.
            if (GovCommon.checkNetworkWithToast(mActivity)) {
                val totalItemCount = layoutManager.itemCount
                val visibleLastItemPosition = layoutManager.findLastVisibleItemPosition()
                // Asks for the next page once the last visible row is within ten of the end, e.g.
                // 40 rows with row 30 visible gives 40 <= 40, so the request goes out. The flag
                // then blocks duplicates until a reply or failure clears it.
                if (!isProcessingLoadMore && (totalItemCount <= visibleLastItemPosition + 10
                            && canLoadMore)
                ) {
                    callServiceGetData(true)
                    isProcessingLoadMore = true
                }
            }
        }
    }

    /**
     * lấy filter
     */
    private fun getFilterCache() {
        try {
            val gson = PreferenceHelper.getInstance().get("CALENDAR_FILTER", String::class.java)
            // An empty stored string builds and saves the default filter; the return then leaves
            // at once, because createCacheDefault has already set filterEntity.
            filterEntity = if (StringUtility.isNullOrEmpty(gson)) {
                createCacheDefault()
                return
            } else {
                Gson().fromJson(gson, ListTaskFilterEntity::class.java)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
            // A stored value that fails to parse also falls back to the default.
            createCacheDefault()
        }
    }

    /**
     * tạo cache mặc định
     */
    private fun createCacheDefault() {
        try {
            // The default is this week, with both dates in the request pattern, and it is saved to
            // preferences so later launches read it back.
            filterEntity = ListTaskFilterEntity(
                TaskFilterEnum.CALENDAR,
                TaskDateEnum.THIS_WEEK.code,
                getString(TaskDateEnum.THIS_WEEK.text)
            )
            filterEntity.fromDate = DateTimeUtil.convertDateToString(DateTimeHelper.getThisWeek()[0], "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
            filterEntity.toDate =DateTimeUtil.convertDateToString(DateTimeHelper.getThisWeek()[1],"yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
            PreferenceHelper.getInstance().put("CALENDAR_FILTER", GovCommon.convertObjectToJson(filterEntity))
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * hàm click thời gian
     */
    private var timeListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            val listFilterObj: ArrayList<ListTaskFilterEntity> = arrayListOf()
            listFilterObj.add(filterEntity)
            // The dialog receives the current filter. Its first callback copies the chosen id,
            // label and dates into filterEntity, saves it, updates the label and reloads the list.
            // The second callback does nothing.
            val newDialog = ListTaskFilterDialog(
                listFilterObj, { time ->
                    filterEntity.id = time.id
                    filterEntity.text = time.text
                    filterEntity.fromDate = time.fromDate
                    filterEntity.toDate = time.toDate
                    PreferenceHelper.getInstance().put("CALENDAR_FILTER", GovCommon.convertObjectToJson(filterEntity))
                    displayTime()
                    refreshList(true)
                }, { i, s ->  })
            newDialog.show(mActivity.supportFragmentManager)

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Fills tvTime from the calendar_time_display template with the filter label and both dates as
     * dd/MM/yyyy, then parses the result as HTML.
     */
    internal fun displayTime() {
        try {
            // Html.fromHtml with a mode flag exists only from API 24; older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                requireView().findViewById<AppCompatTextView>(R.id.tvTime).text = Html.fromHtml(
                        String.format(
                                getString(R.string.calendar_time_display),
                                filterEntity.text,
                                DateTimeUtil.convertDateToString(DateTimeUtil.getDateFromString(filterEntity.fromDate).toDate(), "dd/MM/yyyy"),
                                DateTimeUtil.convertDateToString(DateTimeUtil.getDateFromString(filterEntity.toDate).toDate(), "dd/MM/yyyy")
                        ),  Html.FROM_HTML_MODE_LEGACY
                )
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvTime).text = Html.fromHtml(
                        String.format(
                                getString(R.string.calendar_time_display),
                                filterEntity.text,
                                DateTimeUtil.convertDateToString(DateTimeUtil.getDateFromString(filterEntity.fromDate).toDate(), "dd/MM/yyyy"),
                                DateTimeUtil.convertDateToString(DateTimeUtil.getDateFromString(filterEntity.toDate).toDate(), "dd/MM/yyyy")
                        )
                )
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * lấy ngày theo filter
     */
    private fun getDateRange(id: Int): Array<Date> {
        // Maps a preset id to a start and end date pair, and any id not listed falls back to last
        // year. CUSTOM never reaches here because convertFilterToParam skips this call for it.
        return when (id) {
            TaskDateEnum.THIS_WEEK.code -> {
                DateTimeHelper.getThisWeek()
            }
            TaskDateEnum.LAST_WEEK.code -> {
                DateTimeHelper.getLastWeek()
            }
            TaskDateEnum.THIS_MONTH.code -> {
                DateTimeHelper.getThisMonth(Calendar.getInstance().time)
            }
            TaskDateEnum.LAST_MONTH.code -> {
                DateTimeHelper.getLastMonth(Calendar.getInstance().time)
            }
            TaskDateEnum.THIS_QUARTER.code -> {
                DateTimeHelper.getThisQuarter(Calendar.getInstance().time)
            }
            TaskDateEnum.LAST_QUARTER.code -> {
                DateTimeHelper.getLastQuarter(Calendar.getInstance().time)
            }
            TaskDateEnum.THIS_YEAR.code -> {
                DateTimeHelper.getThisYear(Calendar.getInstance().time)
            }
            else -> {
                DateTimeHelper.getLastYear(Calendar.getInstance().time)
            }
        }

    }

    /**
     * refresh list
     */
    @Subscribe
    fun onReloadEvent(eventUserInviteChange: EventReloadCalendar) {
        // Any EventReloadCalendar reloads the list from the first page.
        refreshList(true)
    }

    /**
     * refresh tab
     */
    @Subscribe
    fun onReloadTab(eventAddEditCalendar: EventAddEditCalendar) {
        // Finds the tab whose leader userID equals the edited entity's userID; if several match,
        // the last one wins, and with no match the tab stays as it is.
        var selectedTab = -1
        mListData.forEachIndexed { index, bossEntity ->
            if (bossEntity.userID.equals(eventAddEditCalendar.entity?.userID)) {
                selectedTab = index
            }
        }
        if (selectedTab>=0) {
            requireView().findViewById<TabLayout>(R.id.tlTabLayout).setScrollPosition(selectedTab, 0f, true)
            // Changing the page runs onPageSelected, which updates selectedLeader and reloads the
            // list for that leader.
            requireView().findViewById<CustomViewpager>(R.id.vpContent).currentItem = selectedTab
        }

    }
}
