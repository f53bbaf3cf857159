/*
 * Shows a paged, date-grouped calendar list for the BossEntity held in mEntity, using a
 * MultiTypeAdapter over the shared mListData list. Loading starts in initView, which reads the
 * cached filter dates, builds the list and its scroll listener, and asks the presenter for the
 * first page. The presenter answers through getListCalendarSuccess, onFailed or
 * deleteCalendarSuccess, and each of these rewrites mListData and notifies the adapter. Date
 * changes, refresh requests and add/edit results arrive over EventBus, and each one restarts
 * loading from the first page. Add and edit open AddCalendarFragment, whose callback reloads the
 * list; deletion goes through a confirmation dialog and then the presenter.
 */
package vn.cyretro.taskgov.ui.main.calendar.pager

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.customview.dialog.DialogMessage
import vn.cyretro.taskgov.customview.recyclerviews.ExtRecyclerViewEndlessScrollListener
import vn.cyretro.taskgov.entity.calendar.BossEntity
import vn.cyretro.taskgov.entity.calendar.CalendarByUserIDEntity
import vn.cyretro.taskgov.entity.calendar.CalendarEntity
import vn.cyretro.taskgov.entity.calendar.ListCalendarParam
import vn.cyretro.taskgov.entity.list.ListTaskFilterEntity
import vn.cyretro.taskgov.events.EventAddEditSuccess
import vn.cyretro.taskgov.events.EventCalendarRefreshLayout
import vn.cyretro.taskgov.events.EventFromDateAndToDate
import vn.cyretro.taskgov.ui.main.calendar.AddCalendarFragment
import vn.cyretro.taskgov.ui.main.calendar.binder.child.ContentCalendarObject
import vn.cyretro.taskgov.ui.main.calendar.binder.child.ListCalendarContentViewBinder
import vn.cyretro.taskgov.ui.main.calendar.binder.header.HeaderObject
import vn.cyretro.taskgov.ui.main.calendar.binder.header.ListCalendarHeaderViewBinder
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.PreferenceHelper
import vn.cyretro.taskgov.utils.StringUtility

class CalendarDetailPagerFragment :
    BaseFragment<ICalendarDetailPager.ICalendarDetailPagerPresenter>(),
    ICalendarDetailPager.ICalendarDetailPagerView {
    /**
     * Danh sách dữ liệu
     */
    private var mListData: ArrayList<Any> = ArrayList()


    /**
     * Adapter
     */
    private var mAdapter: MultiTypeAdapter? = null

    /**
     * ListCalendarContentViewBinder
     */
    private lateinit var mListCalendarContentViewBinder: ListCalendarContentViewBinder

    /**
     * biến kiểm tra có phải cuộn tới cuối không
     */
    private var isProcessingLoadMore = false
    /**
     * Assigned in initRcvData and then used by getData and the result callbacks. Its loading flag
     * is set true before each request and false on success or failure. Its last-page flag is set
     * from whether the latest page came back empty.
     */
    private lateinit var endlessScrollListener: ExtRecyclerViewEndlessScrollListener

    /**
     * Trang bắt đầu
     */
    private var mStartIndex = 0

    /**
     * Trang hiện tại
     */
    private var mPageIndex = mStartIndex

    /**
     * Entity BossEntity để filter theo cấp dưới
     */
    var mEntity: BossEntity? = null

    private var canLoadMore = false
    /**
     * Parsed by getFilterCache from the "CALENDAR_FILTER" JSON stored in preferences; only its
     * fromDate and toDate are read here.
     */
    private lateinit var filterEntity: ListTaskFilterEntity

    /**
     * Current date range, in the "yyyy-MM-dd" form that getData parses. It is set from the cached
     * filter or from EventFromDateAndToDate, and every reload and load-more reuses it.
     */
    var mFromDate: String? = null
    var mToDate: String? = null


    /**
     * Biến lưu trạng thái có phải quyền admin hash hay không
     */
    private var mIsHashAdminPermission = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_calendar_detail_pager
    }

    /**
     * Khởi tạo presenter cho màn
     *
     */
    override fun getPresenter(): ICalendarDetailPager.ICalendarDetailPagerPresenter {
        return CalendarDetailPagerPresenter(this, getCompositeDisposable())
    }

    /**
     * Kiểm tra quyền thêm mới tích hợp lịch
     *
     */
    private fun checkAdminPermission() {
        try {
            // The add button is visible only with admin permission. The check reads the view, so
            // it runs as the last step of initView.
            if (mIsHashAdminPermission) {
                requireView().findViewById<TextView>(R.id.tvAddCalendar).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tvAddCalendar).visibility =
                    View.GONE
            }
        } catch (e: java.lang.Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Tạo instance của fragment
     *
     */
    companion object {
        /**
         * The fields are set directly on the new instance. mEntity and the admin flag must be in
         * place before initView, because the binder and every request read them.
         */
        fun newInstance(
            type: BossEntity,
            isHashAdmin: Boolean = false,
        ): CalendarDetailPagerFragment {
            val fragment = CalendarDetailPagerFragment()
            fragment.mEntity = type
            fragment.mIsHashAdminPermission = isHashAdmin
            return fragment
        }
    }

    /**
     * Khởi tạo giao diện
     *
     * @param view view của fragment
     */
    override fun initView(view: View) {
        try {
            // This registration pairs with the unregister in onDestroyView; the @Subscribe
            // handlers below receive events only between the two calls.
            EventBus.getDefault().register(this)
            requireView().findViewById<ShimmerFrameLayout>(R.id.frmShimmerCalendar).visibility =
                View.VISIBLE
            // Order matters here. The filter must be read before its dates are copied, and
            // initRcvData must create the adapter and endlessScrollListener before getData touches
            // them. An exception skips all remaining steps.
            getFilterCache()
            mFromDate = filterEntity.fromDate
            mToDate = filterEntity.toDate
            initRcvData()
            getData(false, mEntity?.userID, filterEntity.fromDate, filterEntity.toDate)
            initEvents()
            checkAdminPermission()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    /**
     * Event EventFromDateAndToDate
     * Nhận event EventFromDateAndToDate
     *
     * @param event:EventFromDateAndToDate
     */
    @Subscribe
    fun getFromDateAndToDate(event: EventFromDateAndToDate) {
        try {
            // The new range replaces the stored one, so later load-more pages and reloads use it
            // too; the list then reloads from the first page.
            this.mFromDate = event.fromDate
            this.mToDate = event.toDate
            getData(false, mEntity?.userID, mFromDate, mToDate)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Lấy dữ liệu trong cache
     */
    private fun getFilterCache() {
        try {
            val filterCache =
                PreferenceHelper.getInstance().get("CALENDAR_FILTER", String::class.java)
            // A null or empty stored string leaves filterEntity as it was, so the dates from the
            // last parsed filter stay in use.
            if (!StringUtility.isNullOrEmpty(filterCache)) {
                this.filterEntity = Gson().fromJson(filterCache, ListTaskFilterEntity::class.java)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Lấy danh sách lịch
     */
    internal fun getData(
        isLoadMore: Boolean,
        userID: String?,
        fromDate: String?,
        toDate: String?,
    ) {
        try {
            // The listener is marked as loading before the request is built; the success and
            // failure callbacks clear the flag again.
            endlessScrollListener.setLoading(true)
            requireView().findViewById<LinearLayout>(R.id.llNoDataCalendar).visibility = View.GONE
            // A fresh load empties the rows at once, and the notify below blanks the list. A
            // load-more keeps the existing rows so the next page is appended.
            if (!isLoadMore) {
                mListData.clear()
            }
            mAdapter?.notifyDataSetChanged()
            // Example: the first load, then two load-mores, ask for pages 0, 1 and 2; a date
            // change after that asks for page 0 again.
            if (!isLoadMore) {
                mPageIndex = mStartIndex
            } else {
                mPageIndex++
            }
            // Both dates are parsed as "yyyy-MM-dd" and re-formatted with time, milliseconds and
            // zone offset. The request carries the signed-in user's ID, mEntity's userID and the
            // page number, and mEntity's userID is also passed separately.
            mPresenter.getListCalendar(
                ListCalendarParam(
                    GovCommon.getCacheUser().userID,
                    mEntity?.userID,
                    DateTimeUtil.convertDateToString(
                        DateTimeUtil.getDateFromString(fromDate, "yyyy-MM-dd"),
                        "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                    ),
                    DateTimeUtil.convertDateToString(
                        DateTimeUtil.getDateFromString(toDate, "yyyy-MM-dd"),
                        "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
                    ),
                    mPageIndex
                ),
                mEntity?.userID
            )
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Khởi tạo sự kiện
     */
    private fun initEvents() {
        try {
            requireView().findViewById<TextView>(R.id.tvAddCalendar)
                .setOnClickListener {
                    GovCommon.disableView(it)
                    // Since && binds tighter than ||, this reads as (the "all" entry) or (a
                    // comma-separated userID list). In either case the form opens with no leader;
                    // otherwise mEntity is passed as the leader. Both forms reload from the first
                    // page when they call back.
                    if (mEntity != null && mEntity?.fullName != null && mEntity?.fullName == getString(
                            R.string.all
                        ) || (mEntity != null && mEntity?.userID != null && mEntity?.userID!!.contains(
                            ","
                        ))
                    ) {
                        val addCalendarFragment =
                            AddCalendarFragment(calendarEntity = null, leader = null) {
                                getData(false, mEntity?.userID, mFromDate, mToDate)
                            }
                        addCalendarFragment.show(mActivity.supportFragmentManager)
                    } else {
                        val addCalendarFragment = AddCalendarFragment(
                            calendarEntity = null,
                            leader = mEntity,
                        ) {
                            getData(false, mEntity?.userID, mFromDate, mToDate)
                        }
                        addCalendarFragment.show(mActivity.supportFragmentManager)
                    }
                }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Khởi tạo recyclerView cho danh sách lịch
     */
    private fun initRcvData() {
        try {
            //Khởi tạo Adapter
            mAdapter = MultiTypeAdapter()
            //set items
            mAdapter?.items = mListData
            //Khởi tạo layoutManager
            requireView().findViewById<RecyclerView>(R.id.rcvListCalendar).layoutManager =
                LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false)
            //Set Adapter
            requireView().findViewById<RecyclerView>(R.id.rcvListCalendar).adapter = mAdapter
            //Register binder to adapter
            mAdapter?.register(HeaderObject::class.java, ListCalendarHeaderViewBinder())
            mListCalendarContentViewBinder = ListCalendarContentViewBinder()
            // The flag is copied into the binder only once, here, so later changes to the fragment
            // field are not passed on.
            mListCalendarContentViewBinder.mIsHasAdminPermission = mIsHashAdminPermission
            mListCalendarContentViewBinder.mListener = object :
                ListCalendarContentViewBinder.IItemOnClickListener {
                override fun onEditCalendar(entity: ContentCalendarObject) {
                    try {
                        // Same "all" or multi-user test as the add button. Here the leader is
                        // looked up from the row's own userID through GovCommon.findLeader,
                        // because the list can hold entries of several users.
                        if (mEntity != null && mEntity?.fullName != null && mEntity?.fullName == getString(
                                R.string.all
                            ) || (mEntity != null && mEntity?.userID != null && mEntity?.userID!!.contains(
                                ","
                            ))
                        ) {
                            val leader = GovCommon.findLeader(entity.userID)
                            // The row is converted back into a CalendarEntity for the form; after
                            // a save, the list reloads from the first page for the current date
                            // range.
                            val addCalendarFragment = AddCalendarFragment(calendarEntity = CalendarEntity().initWithData(entity),
                                leader = leader,
                                hasPermission = mIsHashAdminPermission) { it: CalendarEntity ->
                                getData(
                                    false,
                                    it.userID,
                                    mFromDate,
                                    mToDate
                                )
                            }
                            addCalendarFragment.show(mActivity.supportFragmentManager)
                        } else {
                            val addCalendarFragment = AddCalendarFragment(calendarEntity = CalendarEntity().initWithData(entity),
                                leader = mEntity,
                                hasPermission = mIsHashAdminPermission) { it: CalendarEntity ->
                                getData(
                                    false,
                                    it.userID,
                                    mFromDate,
                                    mToDate
                                )
                            }
                            addCalendarFragment.show(mActivity.supportFragmentManager)
                        }
                    } catch (e: java.lang.Exception) {
                        GovCommon.handleException(e)
                    }
                }

                override fun onDeleteCalendar(entity: ContentCalendarObject, pos: Int) {
                    try {
                        val content = String.format(getString(R.string.delete_calendar_content))
                        // The presenter is called only when the dialog is confirmed. pos is passed
                        // through so deleteCalendarSuccess can remove that same row.
                        val dialog = DialogMessage.newInstance(
                            getString(R.string.delete_calendar_title),
                            content
                        )
                        dialog.textCancel = getString(R.string.cancel_delete_calendar)
                        dialog.textAccept = getString(R.string.delete)
                        dialog.textAcceptColor = R.color.icon_red
                        dialog.onClickAccept = object : DialogMessage.OnClickAccept {
                            override fun onClickAccept() {
                                try {
                                    mPresenter.deleteCalendar(entity.scheduleID, pos)
                                } catch (e: Exception) {
                                    GovCommon.handleException(e)
                                }
                            }
                        }
                        dialog.show(fragmentManager!!)
                    } catch (e: java.lang.Exception) {
                        GovCommon.handleException(e)
                    }
                }
            }
            mAdapter?.register(
                ContentCalendarObject::class.java,
                mListCalendarContentViewBinder
            )
            //Khởi tạo phân trang
            endlessScrollListener =
                object : ExtRecyclerViewEndlessScrollListener(
                    requireView().findViewById<RecyclerView>(R.id.rcvListCalendar).layoutManager!!
                ) {
                    override fun onLoadMore(page: Int) {
                        getData(true, mEntity?.userID, mFromDate, mToDate)
                    }
                }
            requireView().findViewById<RecyclerView>(R.id.rcvListCalendar)
                .addOnScrollListener(endlessScrollListener)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    //-----------Event----------------------------------

    /**
     * Event EventAddEditSuccess
     * Nhận event EventAddEditSuccess
     *
     */
    @Subscribe
    fun onAddEditCalendarSuccess(event: EventAddEditSuccess) {
        // Any add or edit reported over EventBus reloads from the first page, in addition to the
        // reload from the form's own callback.
        getData(false, mEntity?.userID, mFromDate, mToDate)
    }

    override fun getListCalendarSuccess(listData: ArrayList<CalendarByUserIDEntity>?) {
        try {
            // Loading is cleared and the shimmer placeholder hidden before any rows are built,
            // whether or not the page had data.
            endlessScrollListener.setLoading(false)
            requireView().findViewById<ShimmerFrameLayout>(R.id.frmShimmerCalendar).visibility =
                View.GONE
            // A null or empty page ends paging. The no-data panel appears only when no earlier
            // page added rows, so an empty page after loaded ones leaves the list as it is.
            if (listData.isNullOrEmpty()) {
                if (mListData.isEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.llNoDataCalendar).visibility =
                        View.VISIBLE
                }
                endlessScrollListener.setLastPage(true)
            } else {
                requireView().findViewById<LinearLayout>(R.id.llNoDataCalendar).visibility =
                    View.GONE
                // Each day group becomes one HeaderObject followed by one ContentCalendarObject
                // per entry. Example: days with 2 and 1 entries add five rows, H C C H C, after
                // any rows already present. The job title comes from mEntity, not from the entry.
                listData.forEach {
                    mListData.add(HeaderObject(it.startDate))
                    it.entity?.forEach { entity ->
                        mListData.add(
                            ContentCalendarObject(
                                entity.scheduleID,
                                entity.fromDate,
                                entity.toDate,
                                entity.scheduleName,
                                entity.fullName,
                                entity.userID,
                                entity.address,
                                entity.startTime,
                                entity.editVersion,
                                entity.combination,
                                mEntity?.jobTitleName
                            )
                        )
                    }
                }
                endlessScrollListener.setLastPage(false)
            }
            // One full notify covers both the appended rows and the empty case.
            mAdapter?.notifyDataSetChanged()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onFailed() {
        // On failure the no-data panel is shown even when rows from earlier pages are still
        // listed. The placeholder goes and load-more may run again.
        endlessScrollListener.setLoading(false)
        requireView().findViewById<ShimmerFrameLayout>(R.id.frmShimmerCalendar).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llNoDataCalendar).visibility = View.VISIBLE
        Toast.makeText(mActivity, getText(R.string.ApplicationError), Toast.LENGTH_SHORT)
            .show()
    }

    /**
     * positionCalendar points at a content row, and a content row always comes after its day
     * header, so positionCalendar - 1 is at least 0.
     */
    override fun deleteCalendarSuccess(positionCalendar: Int) {
        try {
            /**
             * Xóa luôn header ngày nếu ngày đó không còn lịch nào
             */
            if (positionCalendar == mListData.size - 1) {
                // For the last row, if the row above is its day header, both are removed. Example:
                // in H C C H C, deleting index 4 removes rows 4 and 3 and leaves H C C. The higher
                // index is removed first so that positionCalendar - 1 still points at the header.
                if (mListData[positionCalendar - 1] is HeaderObject) {
                    mListData.removeAt(positionCalendar)
                    mListData.removeAt(positionCalendar - 1)
                    mAdapter?.notifyItemRangeRemoved(positionCalendar - 1, 2)
                } else {
                    mListData.removeAt(positionCalendar)
                    mAdapter?.notifyItemRemoved(positionCalendar)
                }
            } else {
                // In the middle of the list, a row between two headers is its day's only entry, so
                // subList(pos - 1, pos + 1).clear() removes the header and the row together.
                // Example: in H C H C C, deleting index 1 removes indices 0 and 1 and leaves H C
                // C. In all other cases only the row itself is removed.
                if (mListData[positionCalendar - 1] is HeaderObject && mListData[positionCalendar + 1] is HeaderObject) {
                    mListData.subList(positionCalendar - 1, positionCalendar + 1).clear()
                    mAdapter?.notifyItemRangeRemoved(positionCalendar - 1, 2)
                } else {
                    mListData.removeAt(positionCalendar)
                    mAdapter?.notifyItemRemoved(positionCalendar)
                }
            }
            // The no-data panel comes back once the last row has gone.
            if (mListData.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.llNoDataCalendar).visibility =
                    View.VISIBLE
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onDestroyView() {
        // Unregistering before the view is destroyed stops the handlers from calling getData after
        // requireView would throw.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Event EventCalendarRefreshLayout
     * Nhận event EventCalendarRefreshLayout
     *
     * @param events:EventCalendarRefreshLayout
     */
    @Subscribe
    fun setOnRefreshLayout(events: EventCalendarRefreshLayout) {
        try {
            // A refresh re-reads the cached filter, so any range set by EventFromDateAndToDate is
            // replaced by the stored dates before page zero reloads.
            getFilterCache()
            mFromDate = filterEntity.fromDate
            mToDate = filterEntity.toDate
            getData(false, mEntity?.userID, mFromDate, mToDate)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
