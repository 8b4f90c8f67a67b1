/*
 * The swipe-refresh spinner of the new chat list follows the list's loading state.
 */
package org.velreno.securesms.v2.extensions

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

fun setRefreshingInNewChat(view: SwipeRefreshLayout, isLoading: Boolean) {
    view.isRefreshing = isLoading
}
