/*
 * Shows a paged, filterable list of notifications in a RecyclerView, driven by a presenter that
 * calls back into the view methods here. A refresh asks for the first page with the current time
 * as offsetDate. Scrolling near the end appends an ItemLoading row and asks for the next page,
 * keyed by the createdDate of the last notification before that row. The success and failure
 * callbacks remove that row, replace or append items, and set isProcessingLoadMore and
 * canLoadMore, which together gate the next page request. The filter popup switches
 * currentViewType and reloads, and the EventBus registration made in initView is released in
 * onDestroy.
 */
package vn.cyretro.taskgov.ui.main.notification

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_notification.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.activitites.AloneFragmentActivity
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.entity.calendar.CalendarEntity
import vn.cyretro.taskgov.entity.notification.ExtraDataRaw
import vn.cyretro.taskgov.entity.notification.ListNotificationDataEntity
import vn.cyretro.taskgov.entity.notification.ListNotificationParam
import vn.cyretro.taskgov.entity.notification.NotificationEntity
import vn.cyretro.taskgov.events.EventReselectTab
import vn.cyretro.taskgov.ui.main.add.maincontent.MainFragment
import vn.cyretro.taskgov.ui.main.calendar.AddCalendarFragment
import vn.cyretro.taskgov.ui.task.TaskDetailFragment
import vn.cyretro.taskgov.utils.DateTimeUtil
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.utils.GovCommon.handleException
import vn.cyretro.taskgov.viewholder.ItemLoading
import vn.cyretro.taskgov.viewholder.LoadingBinder
import vn.cyretro.taskgov.viewholder.NotificationViewHolder

class NotificationFragment :
    BaseFragment<INotificationContract.INotificationPresenter>(),
    INotificationContract.INotificationView {

    /**
     * Built over the same items list (see initRecyclerView), so every change to items here is
     * followed by a matching notify call.
     */
    lateinit var adapter: MultiTypeAdapter
    /**
     * Holds NotificationEntity rows; while a page request is pending, its last element is the
     * ItemLoading row added by the scroll listener.
     */
    var items = arrayListOf<Any>()
    /**
     * 0 is shown as "all"; any other value is shown as not-read, and only
     * ListNotificationParam.UNREAD_NOTIFY makes viewed rows drop out of the list.
     */
    private var currentViewType = 0

    lateinit var layoutManager: LinearLayoutManager

    /**
     * Set when the loading row is added and cleared only by a successful response, so further
     * scroll events cannot queue a second page request.
     */
    private var isProcessingLoadMore = false

    /**
     * Starts false, so no paging happens until a successful response returns a full page.
     */
    private var canLoadMore = false

    override fun getLayoutId(): Int = R.layout.fragment_notification

    override fun getPresenter(): INotificationContract.INotificationPresenter {
        return NotificationPresenter(this, compositeDisposable)
    }

    override fun initView(view: View) {
        EventBus.getDefault().register(this)
        try {
            swSwipeRefreshLayout.setOnRefreshListener {
                // The swipe spinner is hidden at once, and the reload passes isShowShimmer false,
                // so neither indicator stays up during this refresh.
                swSwipeRefreshLayout.isRefreshing = false
                refreshData(false)
            }
            setTextViewType()
            initRecyclerView()
            initListener()
        } catch (e: Exception) {
            handleException(e)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Checks registration first, matching the register call at the start of initView.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    /**
     * Khởi tạo sự kiện cho view
     */
    private fun initListener() {
        try {
            lnFilter.setOnClickListener {
                GovCommon.disableView(it)
                showPopupFilter()
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Used for both refresh and load-more failures: the whole list, including any loading row, is
     * cleared and the empty-state view is shown.
     */
    override fun getListNotificationFail() {
        try {
            swSwipeRefreshLayout.isRefreshing = false
            lnNoData.visibility = View.VISIBLE
            items.clear()
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            handleException(e)
        }
    }

    override fun getListNotificationSuccess(data: ListNotificationDataEntity, isRefreshData: Boolean) {
        try {
            swSwipeRefreshLayout.isRefreshing = false
            updateNotificationCount(data.numberDisplay ?: 0)
            isProcessingLoadMore = false
            // An empty page ends paging. On a refresh it means there is nothing to show; on a
            // load-more only the trailing loading row is taken away.
            if (data.data.orEmpty().isNullOrEmpty()) {
                canLoadMore = false
                if (isRefreshData) {
                    lnNoData.visibility = View.VISIBLE
                    items.clear()
                    adapter.notifyDataSetChanged()
                } else {
                    items.removeAt(adapter.itemCount - 1)
                    // itemCount is read after the removal, so it equals the removed row's old
                    // index. For example, with 21 rows and the loader at 20, the count drops to 20
                    // and position 20 is notified.
                    adapter.notifyItemRemoved(adapter.itemCount)

                }
                return
            }
            lnNoData.visibility = View.GONE
            // A refresh replaces everything; a load-more removes the loading row first so the new
            // page is appended directly after the last notification.
            if (isRefreshData) {
                items.clear()
                items.addAll(data.data ?: listOf())
                adapter.notifyDataSetChanged()
            } else {
                items.removeAt(adapter.itemCount - 1)
                adapter.notifyItemRemoved(adapter.itemCount)
                items.addAll(data.data ?: listOf())
                // After the loading row is removed and the new page appended, the inserted rows
                // are announced as one range of the page's size, where the loading row was.
                adapter.notifyItemRangeInserted(
                    adapter.itemCount - (data.data?.size ?: 0),
                    data.data?.size ?: 0
                )

            }
            // Only a page of exactly ListNotificationParam.SIZE rows allows another request; any
            // shorter page is treated as the last one.
            canLoadMore = data.data?.size == ListNotificationParam.SIZE
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Khởi tạo recycleview
     */
    private fun initRecyclerView() {
        try {
            adapter = MultiTypeAdapter()
            layoutManager = LinearLayoutManager(mActivity)
            rcvData.layoutManager = layoutManager
            // The callback gets the entity, a flag and its adapter position. Entities without
            // mExtraData are ignored entirely: no navigation and no marking as viewed.
            adapter.register(NotificationEntity::class.java, NotificationViewHolder { notificationEntity, isNeedMarkAsDone, position ->
                val rawData = notificationEntity.mExtraData ?: return@NotificationViewHolder
                navigateNotification(rawData)
                updateViewNotify(notificationEntity, isNeedMarkAsDone, position)
            })
            adapter.register(ItemLoading::class.java, LoadingBinder())
            adapter.items = items

            rcvData.adapter = adapter
            rcvData.itemAnimator = null
            rcvData.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // With no network the listener stops here on every scroll event, so no loading
                    // row is added and no page is requested.
                    if (!GovCommon.checkNetworkWithToast(mActivity)) return

                    val totalItemCount = layoutManager.itemCount
                    val currentItem = layoutManager.findLastVisibleItemPosition()
                    // còn 10 item nữa là chạm cuối danh sách
                    if (!isProcessingLoadMore && totalItemCount <= (currentItem + 10)) {
                        if (!canLoadMore) return
                        // add item loading
                        items.add(ItemLoading())
                        // The loading row must be added before loadMoreData, which reads the row
                        // just before it as the paging key.
                        adapter.notifyItemInserted(adapter.itemCount - 1)

                        loadMoreData()

                        isProcessingLoadMore = true
                    }
                }
            })
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * load thêm dữ liệu
     */
    private fun loadMoreData() {
        try {
            // lấy item thông báo cuối cùng trước item loading
            if (adapter.items.size > 1) {
                val lastItem = adapter.items[adapter.itemCount - 2] as? NotificationEntity
                if (lastItem?.createdDate.isNullOrEmpty().not()) {

                    mPresenter.getListNotification(
                        ListNotificationParam(
                            offsetDate = lastItem?.createdDate.toString(),
                            viewType = currentViewType
                        ), false, false
                    )
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }

    }

    /**
     * Presenter callback for mark-all-as-read; on success the current view type is reloaded with
     * the shimmer shown.
     */
    override fun markAllAsDone(isSuccess: Boolean) {
        try {
            if (isSuccess) {
                refreshData(true)
            } else {
                showToastError(getString(R.string.ApplicationError))
            }
        } catch (e: Exception) {
            handleException(e)
        }

    }

    /**
     * Đánh dấu tất cả thông báo đã đọc
     */
    private fun markAsReadAll() {
         mPresenter.markAllAsRead()
    }

    /**
     *  Bắn thông báo cập nhật view khi click vào Notification
     */
    private fun updateViewNotify(notifyItem: NotificationEntity, needUpdateView: Boolean, position: Int) {
        // When the flag is false the tap only navigates and nothing is updated.
        if (needUpdateView.not()) return
        mPresenter.updateViewNotify(notifyItem)
        decreaseNotificationCount()
        // In the unread view a viewed notification no longer belongs, so its row is removed and
        // rows from that position on are rebound. This keeps the positions their click callbacks
        // pass in line with items.
        if (currentViewType == ListNotificationParam.UNREAD_NOTIFY) {
            items.removeAt(position)
            adapter.notifyItemRemoved(position)
            adapter.notifyItemRangeChanged(position, items.size)
            if (adapter.itemCount == 0) {
                lnNoData.visibility = View.VISIBLE
            }
        }

    }

    /*
    * Xử lý sự kiện  chuyển sang màn hình chi tiết
    * */
    private fun navigateNotification(rawData: ExtraDataRaw) {
        try {
            // A ScheduleID opens that calendar entry; otherwise a missing or non-numeric taskID
            // shows an error instead of opening the task detail.
            val scheduleId = rawData.ScheduleID?.toIntOrNull()
            // A numeric taskID takes precedence even when a ScheduleID is also present; the
            // schedule is loaded only when taskID is missing or not a number.
            when (val taskId = rawData.taskID?.toIntOrNull()) {
                null -> if (scheduleId != null) mPresenter.getDetailSchedule(scheduleId) else showToastError(getString(R.string.ApplicationError))
                else -> AloneFragmentActivity
                    .with(this)
                    .parameters(TaskDetailFragment.newBundle(taskId))
                    .start(TaskDetailFragment::class.java)
            }
        } catch (e: Exception) {
            handleException(e)
        }

    }

    /**
     * Refresh data
     */
    private fun refreshData(isShowShimmer: Boolean) {
        try {
            // Page offset is the current time formatted with a zone offset; a null conversion
            // becomes an empty offsetDate. The third argument true marks the call as a refresh, so
            // success replaces the list.
            val dateTime = DateTimeUtil.convertDateToString(
                Calendar.getInstance().time,
                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
            ) ?: ""
            mPresenter.getListNotification(
                ListNotificationParam(
                    offsetDate = dateTime,
                    viewType = currentViewType
                ), isShowShimmer, true
            )

        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     *  Hiển thị màn hình chi tiết lịch sau khi tải thành công
     */
    override fun loadScheduleDetailSuccess(entity: CalendarEntity?) {
        // The leader is matched by userID in the cached leader list; it is null when the cache is
        // null or no entry matches, and the dialog is still shown.
        val bossEntity = GovCommon.cacheLeader?.find {
            it.userID.equals(
                entity?.userID
            )
        }
        val addCalendarFragment = AddCalendarFragment(
            leader = bossEntity,
            calendarEntity = entity, consumer = {})
        addCalendarFragment.show(mActivity.supportFragmentManager)
    }

    /**
     *  Hiển thị popup lọc thông báo
     */
    private fun showPopupFilter() {
        try {
            val notificationFilterPopup = NotificationFilterPopup(mActivity, consumer = {
                // 3: đánh dấu tất cả là đã đọc
                if (it == NotificationFilterPopup.MARK_AS_READ) {
                    markAsReadAll()
                } else {
                    currentViewType = it
                    setTextViewType()
                    refreshData(true)
                }
            })
            notificationFilterPopup.setCurrentTypeSelect(currentViewType)
            notificationFilterPopup.height = ViewGroup.LayoutParams.WRAP_CONTENT
            notificationFilterPopup.showAsDropDown(
                lnFilter,
                resources.getDimensionPixelOffset(R.dimen.dimen_8),
                0,
                Gravity.BOTTOM
            )

            GovCommon.dimBehind(notificationFilterPopup)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     *  Thiết lập text trên button viewtype
     */
    private fun setTextViewType() {
        // Only 0 reads as "all"; every other view type shows the not-read label.
        if (currentViewType == 0) {
            tvFilter.text = getString(R.string.all)
        } else {
            tvFilter.text = getString(R.string.not_read)
        }
    }


    /**
     * Showing the shimmer hides both the list and the empty state. Hiding acts only when the
     * shimmer is visible, so a refresh that ran without shimmer leaves the list as it is.
     */
    override fun setShimmerLoading(isVisible: Boolean) {
        try {
            if (isVisible) {
                lnNoData.visibility = View.GONE
                rcvData.visibility = View.INVISIBLE
                sflShimmer.visibility = View.VISIBLE
                sflShimmer.startShimmer()
            } else {
                if (sflShimmer.isVisible) {
                    sflShimmer.stopShimmer()
                    sflShimmer.visibility = View.INVISIBLE
                    rcvData.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }

    }

    /**
     *  Giảm số lượng notification trên màn hình chính
     */

    private fun decreaseNotificationCount() {
        // Looks up the main screen by the tag "MainFragment" in the activity's fragment manager;
        // if it is absent or of another type, the badge is left unchanged.
        try {
            (mActivity.supportFragmentManager.findFragmentByTag("MainFragment") as? MainFragment)?.decreaseNotificationCount()
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     *  Cập nhật số lượng notification trên màn hình chính
     */
    private fun updateNotificationCount(count: Int) {
        try {
            (mActivity.supportFragmentManager.findFragmentByTag("MainFragment") as? MainFragment)?.displayNotificationCount(
                count
            )
        } catch (e: Exception) {
            handleException(e)
        }
    }

    @Subscribe
    fun onEventReselect(event: EventReselectTab) {
        try {
            // Reacts only when the reselected tab matches tabToScroll. If the first child sits at
            // the list's top edge, the list is already at the top, so it refreshes and shows the
            // spinner; otherwise it scrolls back to the first row.
            if (tabToScroll == event.typeTab) {
                if (rcvData.getChildAt(0) != null && rcvData.getChildAt(0).y == rcvData.y) {
                    refreshData(false)
                    swSwipeRefreshLayout.isRefreshing = true
                } else {
                    rcvData.scrollToPosition(0)
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     *  Thêm thông báo ngay lập tức khi nhận bằng fcm message
     */
    fun insertNotificationRightNow(notifyItem: NotificationEntity) {
        try {
            // Posts the insert to the UI thread so callers on other threads can use it; when the
            // fragment has no activity, nothing is inserted.
            activity?.runOnUiThread {
                items.add(0, notifyItem)
                adapter.notifyItemInserted(0)
                rcvData.scrollToPosition(0)
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * Makes getDataFirstTime load with shimmer only on its first call for this fragment instance;
     * later calls do nothing.
     */
    private var isFirstTime = true

    fun getDataFirstTime() {
        if (isFirstTime) {
            refreshData(true)
            isFirstTime = false
        }
    }

    companion object {
        fun newInstance(screenName: String) = NotificationFragment()
    }
}
