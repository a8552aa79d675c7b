/*
 * Forwards a swipe-to-refresh gesture to a shared Listener, tagged with the sourceId fixed at
 * construction so that one listener can serve several refresh layouts.
 */
package com.teltario.rog.librogcore.generated.callback;

public final class OnRefreshListener implements androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
    final Listener mListener;
    final int mSourceId;
    public OnRefreshListener(final Listener listener, final int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }
    @Override
    public void onRefresh() {
        mListener._internalCallbackOnRefresh(mSourceId);
    }
    public interface Listener {
        public void _internalCallbackOnRefresh(int sourceId);
    }
}
