package vn.cyretro.taskgov.customview.recyclerviews

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Asks for the next page when the list is scrolled near its end, unless a page is loading or the
 * last page has come.
 */
abstract class ExtRecyclerViewEndlessScrollListener(private val layoutManager: RecyclerView.LayoutManager) :
    RecyclerView.OnScrollListener() {
    private var loading = false
    private var lastPage = false
    private var page = 1

    abstract fun onLoadMore(page: Int)

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun setLastPage(lastPage: Boolean) {
        this.lastPage = lastPage
        if (!lastPage) page = 1
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy <= 0 || loading || lastPage) return
        val lastVisible = (layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: return
        if (lastVisible >= layoutManager.itemCount - 2) {
            loading = true
            page++
            onLoadMore(page)
        }
    }
}
