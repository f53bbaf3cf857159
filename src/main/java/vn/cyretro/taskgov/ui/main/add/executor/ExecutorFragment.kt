/*
 * A screen for picking one or more employees from a list, loaded either from an in-memory list
 * filtered locally or page by page through the presenter. The presenter's results come back
 * through getExecutorsDone, which fills or extends items. items is the same list the adapter
 * displays. Picks are kept in listSelected: single mode hands it to consumer on each tap, while
 * multi mode only updates a count bar. Debounced search text, pull-to-refresh and scrolling near
 * the end all lead into getData. initView must build the recycler view before the first getData
 * call.
 */
package vn.cyretro.taskgov.ui.main.add.executor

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
 * Class dùng để fragment chọn người phối hợp
 *
 * @property isChooseMulti là flag cho phép chọn nhiều người phối hợp
 * @property assignerID là id người giao việc
 * @property listSelectedBefore là danh sách người phối hợp đã chọn trước
 * @property consumer là callback nhận danh sách người được chọn
 */
class ExecutorFragment(private var isChooseMulti: Boolean = false, private val assignerID: String? = null, private val taskID: Int = -1, private val listSelectedBefore: ArrayList<EmployeeEntity> = ArrayList(), var consumer: ((listSelected: ArrayList<EmployeeEntity>) -> Unit)? = null) : BaseFragment<IExecutorContract.IExecutorPresenter>(), IExecutorContract.IExecutorView {

    /**
     * Assigned in initRecyclerView; any use before that throws
     * UninitializedPropertyAccessException, which the try blocks here pass to
     * GovCommon.handleException.
     */
    lateinit var adapter: MultiTypeAdapter

    lateinit var layoutManager: LinearLayoutManager

    /**
     * Là cờ cho biết dùng dữ liệu local hay không
     */
    var isUsingDataLocal: Boolean = false

    /**
     * Dữ liệu local
     */
    var dataLocal: ArrayList<EmployeeEntity>? = null

    /**
     * This exact list object is set as adapter.items, so every change made to it must be followed
     * by a notify call, and it must never be reassigned.
     */
    var items = ArrayList<Any>()

    /**
     * Page 1 replaces the list in getExecutorsDone, and any later page is appended after the
     * loading row is removed.
     */
    private var pageIndex = 1

    /**
     * Set only in getExecutorsDone: true only when the last page held exactly 15 employees.
     */
    private var canLoadMore = false

    /**
     * Blocks a second page request while the loading row is showing; getExecutorsDone clears it.
     */
    private var isProcessingLoadMore = false

    /**
     * The same list object is passed to the presenter on each remote fetch and handed to consumer.
     */
    val listSelected = ArrayList<EmployeeEntity>()

    /**
     * Holds only the search text subscription; it is cleared both before resubscribing and when
     * the view is destroyed.
     */
    private val searchText = CompositeDisposable()

    /**
     * Bỏ chọn tất cả nhân viên
     */
    private val unSelectListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            // Only EmployeeEntity items are cleared. A loading row, if present, is skipped.
            for (item in adapter.items) {
                (item as? EmployeeEntity)?.isItemSelected = false
            }
            adapter.notifyDataSetChanged()
            listSelected.clear()
            displaySelectedInfo()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Listener khi chọn một nhân viên
     */
    private val itemListener: EmployeeViewHolder.ItemListener = object : EmployeeViewHolder.ItemListener {
        // In multi mode item.isItemSelected is read as the new state. Removal matches by userID
        // rather than object identity, so entries copied from listSelectedBefore are still found.
        override fun onClick(item: EmployeeEntity) {
            if (isChooseMulti) {
                if (!item.isItemSelected) {
                    val emp = listSelected.firstOrNull { x -> x.userID == item.userID }
                    if (emp != null) {
                        listSelected.remove(emp)
                    }
                } else {
                    listSelected.add(item)
                }
                displaySelectedInfo()
            } else {
                // Single mode keeps exactly one entry and calls consumer on every tap; multi mode
                // never calls consumer here.
                listSelected.clear()
                listSelected.add(item)
                consumer?.invoke(listSelected)
            }
        }
    }

    /**
     * Display selected info
     */
    private fun displaySelectedInfo() {
        try {
            // The bar is hidden in single mode and when nothing is picked; with 3 picks the count
            // text is formatted with "3".
            if (!isChooseMulti || listSelected.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.lnSelectedInfo).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.lnSelectedInfo).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tvSelectedCount).text =
                    String.format(getString(R.string.choose_employee_total_selected_count), listSelected.size.toString())
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Get data
     * Hàm lấy dữ liệu người phối hợp
     */
    private fun getData(query: String? = null) {
        // The local path filters dataLocal by fullName or email, ignoring case; a null dataLocal
        // gives an empty list. pageIndex and canLoadMore are not touched here.
        if (isUsingDataLocal) {
            items.clear()
            if (!query.isNullOrEmpty()) {
                items.addAll(dataLocal?.filter { x -> (x.fullName?.contains(query, true) == true) || (x.email?.contains(query, true) == true) }.orEmpty())
            } else {
                items.addAll(dataLocal.orEmpty())
            }
            adapter.notifyDataSetChanged()
        } else {
            // Scroll, refresh and the first load pass no query, so the current search text is
            // reused. A filter typed earlier therefore still applies to page 2 and later.
            mPresenter.getExecutors(taskID, assignerID, query ?: requireView().findViewById<SearchView>(R.id.searchView).query, pageIndex, listSelected)
        }
    }

    /**
     * hideKeyboard
     */
    private fun hideKeyboard() {
        val imm: InputMethodManager =
            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * Init listener
     */
    private fun initListener() {
        try {
            requireView().findViewById<AppCompatTextView>(R.id.tvUnSelect).setOnClickListener(unSelectListener)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Init recycler view
     * Hàm thực hiện khởi tạo recycler view
     */
    private fun initRecyclerView() {
        try {
            adapter = MultiTypeAdapter()
            layoutManager = LinearLayoutManager(mActivity)
            requireView().findViewById<RecyclerView>(R.id.rcvData).layoutManager = layoutManager
            adapter.register(EmployeeEntity::class.java, EmployeeViewHolder(itemListener))
            adapter.register(ItemLoading::class.java, LoadingBinder())
            adapter.items = items
            requireView().findViewById<RecyclerView>(R.id.rcvData).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.rcvData).itemAnimator = null
            // Paging trigger; it runs only while the network check passes.
            requireView().findViewById<RecyclerView>(R.id.rcvData).addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (GovCommon.checkNetworkWithToast(mActivity)) {
                        val total = layoutManager.itemCount
                        val lastPos = layoutManager.findLastVisibleItemPosition()
                        if (!isProcessingLoadMore) {
                            // Loads when the last visible row is within 10 of the end: with 15
                            // rows and lastPos 5, 15 <= 15 requests page 2. The loading row is
                            // appended first so getExecutorsDone can find it at the last position.
                            if (total <= lastPos + 10 && canLoadMore) {
                                pageIndex += 1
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
     * Init SearchView
     */
    private fun initSearchView() {
        requireView().findViewById<SearchView>(R.id.searchView).setHint(R.string.employee_search)
        // Clearing first keeps a repeated initView from stacking two text-change subscriptions.
        searchText.clear()
        val searchFieldObservable = RxTextView.textChanges(requireView().findViewById<SearchView>(R.id.searchView).etSearch)
        searchText.add(
            searchFieldObservable
                .map(CharSequence::toString)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .skip(1)
                .subscribeWith(object : DisposableObserver<String>() {
                    override fun onNext(searchTxt: String) {
                        // A new search starts again from page 1, so its result replaces the list
                        // instead of being appended.
                        pageIndex = 1
                        getData(searchTxt)
                    }

                    // Errors from the text stream are ignored, and the subscription ends.
                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {

                    }
                })
        )
    }

    /**
     * Set shimmer loading
     */
    private fun setShimmerLoading(isVisible: Boolean) {
        try {
            // The shimmer appears only when the list is empty; a reload with rows already shown
            // keeps them visible.
            if (isVisible && adapter.itemCount <= 0) {
                requireView().findViewById<RecyclerView>(R.id.rcvData).visibility = View.INVISIBLE
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).visibility = View.VISIBLE
                requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).startShimmer()
            } else {
                // The hide branch acts only when the shimmer is visible, so calling it again does
                // nothing.
                if (requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).visibility == View.VISIBLE) {
                    requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).stopShimmer()
                    requireView().findViewById<ShimmerFrameLayout>(R.id.sflShimmer).visibility = View.INVISIBLE
                    requireView().findViewById<RecyclerView>(R.id.rcvData).visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Get executors done
     */
    override fun getExecutorsDone(listItem: ArrayList<EmployeeEntity>?) {
        try {
            setShimmerLoading(false)
            isProcessingLoadMore = false
            // A non-empty result hides the no-data view and then either replaces or extends the
            // list, depending on pageIndex.
            if (!listItem.isNullOrEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.lnNoData).visibility = View.GONE
                if (pageIndex == 1) {
                    items.clear()
                    items.addAll(listItem)
                    adapter.notifyDataSetChanged()
                } else {
                    // Assumes the loading row is last. With 15 rows plus the loader the count is
                    // 16, so the loader at 15 is removed and the new page fills positions from 15
                    // onward.
                    val loadingPos = adapter.itemCount - 1
                    items.removeAt(loadingPos)
                    adapter.notifyItemRemoved(loadingPos)
                    items.addAll(listItem)
                    adapter.notifyItemRangeInserted(loadingPos, listItem.size)
                }
                // A full page of 15 allows another request; a page of 7 stops paging.
                canLoadMore = listItem.size == 15
            } else {
                canLoadMore = false
                // An empty first page shows the no-data view and empties the list.
                if (pageIndex == 1) {
                    requireView().findViewById<LinearLayout>(R.id.lnNoData).visibility = View.VISIBLE
                    items.clear()
                    adapter.notifyDataSetChanged()
                } else {
                    // An empty later page only drops the loading row. After removal, itemCount
                    // equals the removed index (31 rows become 30, index 30).
                    items.removeAt(adapter.itemCount - 1)
                    adapter.notifyItemRemoved(adapter.itemCount)
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Get layout id
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_executor
    }

    override fun getPresenter(): IExecutorContract.IExecutorPresenter {
        // The presenter gets this fragment as its view and the base class's compositeDisposable.
        return ExecutorPresenter(this, compositeDisposable)
    }

    override fun onDestroyView() {
        // The search subscription is disposed before the base teardown; clear leaves the container
        // reusable if the view is rebuilt.
        searchText.clear()
        super.onDestroyView()
    }

    /**
     * Init view
     */
    override fun initView(view: View) {
        try {
            initSearchView()
            requireView().findViewById<SearchView>(R.id.searchView).etSearch.setOnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    hideKeyboard()
                }
            }
            // Gán focus view để ẩn keyboard nếu đang mở
            requireView().findViewById<TouchLayout>(R.id.rlRoot).setOnInterceptTouchEventListener(object : TouchLayout.OnInterceptTouchEventListener {
                override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
                    requireView().findViewById<TouchLayout>(R.id.rlRoot).requestFocus()
                    return false
                }
            })
            // Earlier picks are copied in before the first fetch so the count bar and the
            // presenter already see them.
            if (listSelectedBefore.isNotEmpty()) {
                listSelected.addAll(listSelectedBefore)
            }
            displaySelectedInfo()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swSwipeRefreshLayout).setOnRefreshListener {
                // The refresh spinner is turned off at once and no shimmer is shown; the list
                // reloads from page 1 with the current search text.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swSwipeRefreshLayout).isRefreshing = false
                pageIndex = 1
                getData()
            }
            initRecyclerView()
            initListener()
            // The shimmer is shown only for a remote load, since the local path fills the list
            // immediately.
            if (!isUsingDataLocal) {
                setShimmerLoading(true)
            }
            // This runs after initRecyclerView because the local path calls
            // adapter.notifyDataSetChanged directly.
            getData()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
