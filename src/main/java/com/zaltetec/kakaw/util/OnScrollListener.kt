package com.zaltetec.kakaw.util

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Calls loadMore whenever the list is scrolled so that one of its last visibleThreshold + 1 items is
 * visible (with 0, the last item). The flags are copies taken at construction, so callers guard
 * against repeated calls themselves. Works with LinearLayoutManager and GridLayoutManager.
 */
class OnScrollListener(
    private val isLoading: Boolean,
    private val isLastPage: Boolean,
    private val visibleThreshold: Int,
    private val loadMore: () -> Unit
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val itemCount = layoutManager.itemCount
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        if (!isLoading && !isLastPage && itemCount > 0 && lastVisible >= itemCount - 1 - visibleThreshold) {
            loadMore()
        }
    }
}
