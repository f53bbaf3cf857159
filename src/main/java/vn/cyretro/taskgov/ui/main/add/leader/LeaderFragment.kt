/*
 * Shows a list of employees to pick from, either one or several, fed from the in-memory dataLocal
 * list when isUsingDataLocal is set or from the presenter's getLeader call, whose answer arrives
 * in getLeaderDone. initView wires the search box, focus and keyboard handling, pull-to-refresh,
 * the RecyclerView and the unselect button, then loads the first data. items, pageIndex,
 * canLoadMore and isProcessingLoadMore are shared between the scroll listener and getLeaderDone to
 * page results. listSelected gathers the chosen employees; in single-choice mode it is handed to
 * consumer at once. isUsingDataLocal and dataLocal have to be set before initView runs, because
 * initView reads them to choose the data source.
 */
package vn.cyretro.taskgov.ui.main.add.leader

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.drakeet.multitype.MultiTypeAdapter
import com.facebook.shimmer.ShimmerFrameLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import java.util.concurrent.TimeUnit
import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.customview.SearchView
import vn.cyretro.taskgov.customview.layout.TouchLayout
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.viewholder.EmployeeViewHolder
import vn.cyretro.taskgov.viewholder.ItemLoading
import vn.cyretro.taskgov.viewholder.LoadingBinder

/**
 * isChooseMulti switches between accumulating several selections and returning one pick through
 * consumer; listSelectedBefore is copied into listSelected during initView.
 */
class LeaderFragment constructor(
    private var isChooseMulti: Boolean = false,
    private val assignerID: String? = null,
    private val taskID: Int = -1,
    private val listSelectedBefore: ArrayList<EmployeeEntity> = arrayListOf(),
    var consumer: ((ArrayList<EmployeeEntity>) -> Unit)? = null
) : BaseFragment<ILeaderContract.IExecutorPresenter>(), ILeaderContract.IExecutorView {

    /**
     * Set to true after the scroll listener requests a page and back to false in getLeaderDone, so
     * only one page request is in flight at a time.
     */
    private var isProcessingLoadMore = false // Chỉ cho phép load more 1 lần
    lateinit var adapter: MultiTypeAdapter
    lateinit var layoutManager: LinearLayoutManager
    /**
     * The same list instance is given to adapter.items, so changing it and then notifying the
     * adapter redraws the rows; it holds EmployeeEntity rows plus, during a page load, one
     * trailing ItemLoading.
     */
    var items: ArrayList<Any> = arrayListOf()
    /**
     * Reset to 1 by refresh and search and raised by the scroll listener; getLeaderDone replaces
     * items when it is 1 and appends otherwise.
     */
    private var pageIndex = 1 // Page index hiện tại (để load more)
    /**
     * True only when the last page returned exactly 15 employees.
     */
    private var canLoadMore = false // Còn load more được không?
    /**
     * Kept apart from the presenter's compositeDisposable and cleared in onDestroyView.
     */
    private val searchDisposable = CompositeDisposable()

    val listSelected: ArrayList<EmployeeEntity> = arrayListOf()
    override fun getLayoutId(): Int {
        return R.layout.fragment_executor
    }

    // dùng dữ liệu local hay call API
    var isUsingDataLocal = false
    // Danh sách người thực hiện trong local
    var dataLocal: ArrayList<EmployeeEntity>? = null


    override fun initView(view: View) {
        try {
            // Tìm kiếm
            initSearchView()

            // Losing focus on the search field is what hides the keyboard.
            requireView().findViewById<SearchView>(R.id.searchView).etSearch.onFocusChangeListener =
                View.OnFocusChangeListener { v, hasFocus ->
                    if (!hasFocus) {
                        hideKeyboard()
                    }
                }
            // Any touch moves focus to the root, which takes focus off the search field and so
            // hides the keyboard; returning false lets the touch still reach the children.
            requireView().findViewById<TouchLayout>(R.id.rlRoot)
                .setOnInterceptTouchEventListener(object :
                    TouchLayout.OnInterceptTouchEventListener {
                    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
                        (requireView().findViewById<TouchLayout>(R.id.rlRoot)).requestFocus()
                        return false
                    }
                })
            // Preselected employees are copied before displaySelectedInfo so the count shown
            // includes them.
            if (listSelectedBefore.isNotEmpty()) {
                listSelected.addAll(listSelectedBefore)
            }

            displaySelectedInfo()

            // Set sự kiện kéo load dữ liệu
            requireView().findViewById<SwipeRefreshLayout>(R.id.swSwipeRefreshLayout)
                .setOnRefreshListener {
                    // The spinner is hidden at once and pageIndex reset, so the result replaces
                    // the list; refresh reloads without the current search text.
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swSwipeRefreshLayout).isRefreshing =
                        false
                    pageIndex = 1
                    getData()
                }
            // Khởi tạo recyclerview
            initRecyclerView()
            // Khởi tạo listener
            initListener()
            // initRecyclerView has to run before this, since setShimmerLoading and getData both
            // use the lateinit adapter; shimmer is skipped for local data because filtering it is
            // synchronous.
            if (!isUsingDataLocal) {
                // Load shimmer
                setShimmerLoading(true)
            }
            // Load dữ liệu
            getData()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    override fun getPresenter(): ILeaderContract.IExecutorPresenter {
        return LeaderPresenter(this, compositeDisposable)
    }

    override fun onFailed() {
    }

    /**
     * Worked case: page 1 returns 15 employees, so items are replaced and canLoadMore becomes
     * true; scrolling appends a loading row at index 15 and asks for page 2; if it returns 7, the
     * loading row at 15 is removed, 7 rows are inserted at 15 to 21 and canLoadMore becomes false.
     */
    override fun getLeaderDone(listItem: ArrayList<EmployeeEntity>?) {
        try {
            setShimmerLoading(false)
            isProcessingLoadMore = false
            if (listItem.isNullOrEmpty()) {
                // Set lại cờ không Load more nữa
                canLoadMore = false
                // An empty first page shows the no-data view and empties the list; an empty later
                // page only removes the loading row.
                if (pageIndex == 1) {
                    // Hiển thị giao diện không có dữ liệu
                    requireView().findViewById<LinearLayout>(R.id.lnNoData).visibility =
                        View.VISIBLE
                    items.clear()
                    adapter.notifyDataSetChanged()
                } else {
                    // Xóa loading trên item
                    val loadingIndex = adapter.itemCount - 1
                    items.removeAt(loadingIndex)
                    adapter.notifyItemRemoved(loadingIndex)
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.lnNoData).visibility = View.GONE
                if (pageIndex == 1) {
                    items.clear()
                    items.addAll(listItem)
                    adapter.notifyDataSetChanged()
                } else {
                    // Xóa loading trên item
                    val loadingIndex = adapter.itemCount - 1
                    items.removeAt(loadingIndex)
                    adapter.notifyItemRemoved(loadingIndex)
                    items.addAll(listItem)
                    adapter.notifyItemRangeInserted(loadingIndex, listItem.size)
                }
                canLoadMore = listItem.size == 15
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    /**
     * lấy dữ liệu
     *
     * Tìm kiếm người thực hiện theo tên hoặc email
     *
     */
    private fun getData(query: String? = null) {
        // Local mode filters dataLocal case-insensitively on fullName or email, where a null field
        // never matches; a null or empty query shows everything, and a null dataLocal shows
        // nothing. In remote mode only listSelected is passed to the presenter, and the result
        // arrives in getLeaderDone.
        if (isUsingDataLocal) {
            items.clear()
            if (!query.isNullOrEmpty()) {
                items.addAll(dataLocal?.filter {
                    it.fullName?.contains(query, true) == true
                            || it.email?.contains(query, true) == true
                } ?: arrayListOf())
            } else {
                items.addAll(dataLocal ?: arrayListOf())
            }
            adapter.notifyDataSetChanged()
        } else {
            mPresenter.getLeader(listSelected)
        }
    }

    private val itemListener = object : EmployeeViewHolder.ItemListener {
        // In multi mode item.isItemSelected is read as the new state: false removes the entry with
        // the same userID, true appends the item. In single mode the list is reduced to this one
        // item and passed to consumer.
        override fun onClick(item: EmployeeEntity) {
            if (isChooseMulti) {
                if (!item.isItemSelected) {
                    val found =
                        listSelected.firstOrNull { employeeEntity -> employeeEntity.userID == item.userID }
                    if (found != null) {
                        listSelected.remove(found)
                    }
                } else {
                    listSelected.add(item)
                }
                displaySelectedInfo()
            } else {
                listSelected.clear()
                listSelected.add(item)
                consumer?.invoke(listSelected)
            }
        }
    }

    private fun initRecyclerView() {
        try {
            // Rows are mapped by class: EmployeeEntity to EmployeeViewHolder with itemListener,
            // ItemLoading to LoadingBinder.
            adapter = MultiTypeAdapter()
            layoutManager = LinearLayoutManager(mActivity)
            requireView().findViewById<RecyclerView>(R.id.rcvData).layoutManager = layoutManager
            adapter.register(EmployeeEntity::class.java, EmployeeViewHolder(itemListener))
            adapter.register(ItemLoading::class.java, LoadingBinder())
            //Cập nhật dữ liệu
            adapter.items = items
            requireView().findViewById<RecyclerView>(R.id.rcvData).adapter = adapter
            // A null itemAnimator turns off row change animations.
            requireView().findViewById<RecyclerView>(R.id.rcvData).itemAnimator = null
            // Load more
            requireView().findViewById<RecyclerView>(R.id.rcvData)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // The next page is requested only when the network check passes.
                        if (GovCommon.checkNetworkWithToast(mActivity)) {
                            // Despite their names, visibleItemCount holds the total row count and
                            // firstVisibleItem the last visible position; with 15 rows a page
                            // loads once position 5 or later is visible, since 15 <= 5 + 10.
                            val visibleItemCount = layoutManager.itemCount
                            val firstVisibleItem = layoutManager.findLastVisibleItemPosition()
                            if (!isProcessingLoadMore
                                && (visibleItemCount <= firstVisibleItem + 10)
                            ) {
                                if (canLoadMore) {
                                    pageIndex += 1
                                    // Load item hiện loading
                                    items.add(ItemLoading())
                                    adapter.notifyItemInserted(adapter.itemCount - 1)

                                    getData()
                                    isProcessingLoadMore = true
                                }
                            }
                        }
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    /**
     * Tìm kiếm
     */
    private fun initSearchView() {
        requireView().findViewById<SearchView>(R.id.searchView).setHint(R.string.employee_search)
        val observable =
            RxTextView.textChanges(requireView().findViewById<SearchView>(R.id.searchView).etSearch)
        // RxTextView emits the current text on subscribe; skip(1) drops that first value after the
        // 500 ms debounce, so only user edits start a search, and distinctUntilChanged ignores
        // repeats of the same text.
        searchDisposable.add(
            observable
                .map { t -> t.toString() }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .skip(1)
                .subscribeWith(object : DisposableObserver<String>() {
                    override fun onComplete() {

                    }

                    override fun onError(e: Throwable) {
                    }

                    // Each search restarts at page 1 so getLeaderDone replaces the list instead of
                    // appending.
                    override fun onNext(t: String) {
                        // tìm kiếm
                        pageIndex = 1
                        getData(t)
                    }
                })
        )
    }

    override fun onDestroyView() {
        // Clearing before the view is destroyed stops debounced search callbacks from touching a
        // view that is gone.
        searchDisposable.clear()
        super.onDestroyView()
    }

    /**
     * Bỏ chọn tất cả
     */
    private val unSelectListener = View.OnClickListener {
        // Clears the selected flag on every EmployeeEntity row, redraws the list, empties
        // listSelected and hides the selection bar.
        try {
            GovCommon.disableView(it)
            adapter.items.forEach {
                (it as? EmployeeEntity)?.isItemSelected = false
            }
            adapter.notifyDataSetChanged()
            listSelected.clear()
            displaySelectedInfo()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Khởi tạo listener
     */
    private fun initListener() {
        try {
            requireView().findViewById<AppCompatTextView>(R.id.tvUnSelect)
                .setOnClickListener(unSelectListener)

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    /**
     * Hiển thị thông tin lựa chọn
     */
    private fun displaySelectedInfo() {
        try {
            // The bar is shown only in multi mode with at least one selection, and the count is
            // put into a format string.
            if (isChooseMulti && listSelected.isNotEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.lnSelectedInfo).visibility =
                    View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvSelectedCount).text = String.format(
                    getString(R.string.choose_employee_total_selected_count),
                    listSelected.size.toString()
                )
            } else {
                requireView().findViewById<LinearLayout>(R.id.lnSelectedInfo).visibility =
                    View.GONE
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }



    /**
     * ẩn bàn phím
     */
    private fun hideKeyboard() {
        val imm: InputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the fragment view's window token, so the keyboard is hidden for this screen's
        // window.
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * Đổi giao diện shimmer loading
     */
    private fun setShimmerLoading(isVisible: Boolean) {
        try {
            // Shimmer is shown only when asked for and the list is empty; the hide branch runs
            // only while the shimmer is visible, so repeated calls from getLeaderDone change
            // nothing.
            if (isVisible && adapter.itemCount <= 0) {
                requireView().findViewById<RecyclerView>(R.id.rcvData).visibility = View.INVISIBLE
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).visibility = View.VISIBLE
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).startShimmer()
            } else if (requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).visibility == View.VISIBLE) {
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).stopShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).visibility = View.INVISIBLE
                requireView().findViewById<RecyclerView>(R.id.rcvData).visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }



}
