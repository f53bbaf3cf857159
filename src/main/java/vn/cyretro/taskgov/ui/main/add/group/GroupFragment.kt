/*
 * Shows a searchable, paged list of groups in which the user can pick several entries. initView
 * sets up search, the selection bar and the list, then asks the presenter for page 1 along with
 * the current selection; getGroupsDone either replaces the rows for page 1 or appends later pages.
 * pageIndex, canLoadMore and isProcessingLoadMore are shared by the scroll listener, search,
 * pull-to-refresh and that callback. listSelected builds up as groups are tapped and drives the
 * selected-count bar.
 */
package vn.cyretro.taskgov.ui.main.add.group

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_group.*

import vn.cyretro.taskgov.R
import vn.cyretro.taskgov.base.fragment.BaseFragment
import vn.cyretro.taskgov.entity.member.EmployeeEntity
import vn.cyretro.taskgov.entity.task.GroupEntity
import vn.cyretro.taskgov.entity.task.param.GetGroupsParam
import vn.cyretro.taskgov.utils.GovCommon
import vn.cyretro.taskgov.viewholder.GroupViewHolder
import vn.cyretro.taskgov.viewholder.ItemLoading
import vn.cyretro.taskgov.viewholder.LoadingBinder

class GroupFragment(private val listSelectedBefore: ArrayList<EmployeeEntity> = ArrayList()) :
    BaseFragment<IGroupContract.IGroupPresenter>(), IGroupContract.IGroupView {

    /**
     * Set back to 1 by refresh and by search, and raised by one each time the scroll listener asks
     * for the next page.
     */
    private var pageIndex = 1
    /**
     * Stays false until a full page arrives, so scrolling cannot request page 2 before page 1 has
     * loaded.
     */
    private var canLoadMore = false
    lateinit var layoutManager: LinearLayoutManager

    lateinit var adapter: MultiTypeAdapter
    var items = arrayListOf<Any>()

    /**
     * Blocks a second page request while one is pending; getGroupsDone clears it.
     */
    private var isProcessingLoadMore = false
    val listSelected = ArrayList<GroupEntity>()
    /**
     * Kept apart from compositeDisposable so the search subscription can be dropped in
     * onDestroyView.
     */
    private val searchDisposable = CompositeDisposable()

    override fun getPresenter(): IGroupContract.IGroupPresenter = GroupPresenter(this, compositeDisposable)

    override fun getLayoutId() = R.layout.fragment_group

    override fun initView(view: View) {
        try {
            initSearchView()
            displaySelectedInfo()
            // Must run before setShimmerLoading, which reads adapter.itemCount from the lateinit
            // adapter.
            initRecyclerView()
            initListener()
            setShimmerLoading(true)
            getData()
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    private val itemListener: GroupViewHolder.ItemListener = object : GroupViewHolder.ItemListener {
        override fun onClick(item: GroupEntity) {
            // The flag is read after the tap, so it already holds the new state: true adds the
            // group, false removes it. Adding does not check for duplicates.
            if (item.isItemSelected) {
                listSelected.add(item)
            } else {
                for (selected in listSelected) {
                    if (selected.groupID == item.groupID) {
                        listSelected.remove(selected)
                        // Stops iterating right after the removal, because going on over the
                        // changed list would throw.
                        break
                    }
                }
            }
            displaySelectedInfo()
        }
    }

    private val unSelectListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            // The safe cast skips the ItemLoading footer and clears the flag on every group row.
            adapter.items.forEach {
                (it as? GroupEntity)?.isItemSelected = false
            }
            adapter.notifyDataSetChanged()
            listSelected.clear()
            displaySelectedInfo()
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * hiển thị thông tin phần tử được chọn
     */
    private fun displaySelectedInfo() {
        try {
            if (listSelected.isNotEmpty()) {
                lnSelectedInfo.visibility = View.VISIBLE
                // With three groups selected, the format string is filled with "3".
                tvSelectedCount.text = String.format(
                    getString(R.string.group_total_selected_count),
                    listSelected.size.toString()
                )
            } else {
                lnSelectedInfo.visibility = View.GONE
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    private fun getData(keyword: String? = null) {
        // A null keyword falls back to the text already in the search view, so refresh and paging
        // keep the current filter.
        mPresenter.getGroups(keyword ?: searchView.query, pageIndex, listSelected)
    }

    private fun initListener() {
        try {
            tvUnSelect.setOnClickListener(unSelectListener)
            swSwipeRefreshLayout.setOnRefreshListener {
                setShimmerLoading(true)
                pageIndex = 1
                getData()
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    private fun initRecyclerView() {
        try {
            adapter = MultiTypeAdapter()
            layoutManager = LinearLayoutManager(mActivity)
            rcvData.layoutManager = layoutManager

            adapter.register(GroupViewHolder(itemListener))

            // thêm loadmore
            adapter.register(LoadingBinder())

            adapter.items = items

            rcvData.adapter = adapter
            rcvData.itemAnimator = null

            rcvData.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Offline, no page is requested, and pageIndex and the flags stay as they are.
                    if (!GovCommon.checkNetworkWithToast(mActivity)) {
                        return
                    }
                    // tổng số bản ghi
                    val totalItemCount = layoutManager.itemCount
                    // vị trí bản ghi cuối cùng đang hiển thị
                    val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    // số lượng bản ghi trước khi đến cuối danh sách để load tiếp
                    val visibleThreshold = 10

                    if (!isProcessingLoadMore && totalItemCount <= lastVisibleItem + visibleThreshold
                        && canLoadMore
                    ) {
                        // Adds the ItemLoading footer as the last row; getGroupsDone later removes
                        // it by assuming it is the last row.
                        pageIndex++
                        items.add(ItemLoading())
                        adapter.notifyItemInserted(adapter.itemCount - 1)
                        getData()
                        // Set after the request is sent; the result comes back later through
                        // getGroupsDone, which resets it.
                        isProcessingLoadMore = true
                    }
                }
            })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }


    private fun initSearchView() {
        searchView.setHint(R.string.group_search)
        // The debounce means fast typing of "abc" yields one request for "abc".
        // distinctUntilChanged drops repeated text, and skip(1) drops the value textChanges emits
        // at subscription, so the screen does not fetch again on top of initView's getData.
        searchDisposable.add(
            RxTextView.textChanges(searchView.etSearch)
                .map { it.toString() }
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .distinctUntilChanged()
                .debounce(500L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .skip(1)
                .subscribeWith(object : DisposableObserver<String>() {
                    override fun onComplete() {
                    }

                    override fun onNext(t: String) {
                        // A new keyword restarts paging from the first page.
                        pageIndex = 1
                        getData(t)
                    }

                    // Errors are dropped, and the search stream ends with no further lookups.
                    override fun onError(e: Throwable) {
                    }
                })
        )
    }

    override fun onDestroyView() {
        searchDisposable.clear()
        super.onDestroyView()
    }

    private fun setShimmerLoading(isVisible: Boolean) {
        try {
            // The shimmer only replaces an empty list, so a refresh with rows already shown keeps
            // them visible. The hide branch runs only while the shimmer is showing.
            if (isVisible && adapter.itemCount <= 0) {
                rcvData.visibility = View.INVISIBLE
                sflShimmer.visibility = View.VISIBLE
                sflShimmer.startShimmer()
            } else if (sflShimmer.visibility == View.VISIBLE) {
                sflShimmer.stopShimmer()
                sflShimmer.visibility = View.INVISIBLE
                rcvData.visibility = View.VISIBLE
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun getGroupsDone(listItem: ArrayList<GroupEntity>?) {
        try {
            setShimmerLoading(false)
            swSwipeRefreshLayout.isRefreshing = false
            isProcessingLoadMore = false

            // An empty result always ends paging. On page 1 it shows the no-data view; on a later
            // page it only removes the loading footer.
            if (listItem.isNullOrEmpty()) {
                canLoadMore = false

                if (pageIndex == 1) {
                    lnNoData.visibility = View.VISIBLE
                    items.clear()
                    adapter.notifyDataSetChanged()
                } else {
                    items.removeAt(adapter.itemCount - 1)
                    adapter.notifyItemRemoved(adapter.itemCount)
                }
            } else {
                lnNoData.visibility = View.GONE

                if (pageIndex == 1) {
                    items.clear()
                    items.addAll(listItem)
                    adapter.notifyDataSetChanged()
                } else {
                    items.removeAt(adapter.itemCount - 1)
                    adapter.notifyItemRemoved(adapter.itemCount)
                    items.addAll(listItem)
                    // Example: 20 rows plus the footer makes 21; removing the footer gives 20,
                    // adding 20 gives 40, and the insert is reported at 20 with a count of 20.
                    adapter.notifyItemRangeInserted(adapter.itemCount - listItem.size, listItem.size)
                }

                // A page shorter than GetGroupsParam.SIZE is taken as the last one, which stops
                // further scroll loads.
                canLoadMore = listItem.size == GetGroupsParam.SIZE
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }
}
