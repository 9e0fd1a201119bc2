/*
 * Wraps the caller's adapter in WrapAdapter. WrapAdapter puts a pull-to-refresh text header at
 * position 0, the added header views after it and a load-more text footer at the last position,
 * and it shifts every inner position by the header count in both directions. Touch handling
 * stretches the refresh header and moves refreshState through normal, release and refreshing.
 * Scroll handling starts a page load when the list comes to rest with the footer in view. The
 * caller ends each phase: refreshComplete after onRefresh, and loadMoreComplete or setNoMore after
 * onLoadMore, because isLoadingData and STATE_REFRESHING block new loads until then.
 */
package com.pelmebex.common.widget.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.core.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with a pull-to-refresh header, optional header views and a load-more footer.
 * A pull past the header's height starts a refresh (LoadingListener.onRefresh); scrolling to the
 * last item starts a load (LoadingListener.onLoadMore) until setNoMore(true) is called.
 */
public class XRecyclerView extends RecyclerView {

    /**
     * Each pull or page fires at most one callback: onRefresh on a release past the threshold, and
     * onLoadMore when the list stops with the footer in view.
     */
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Fixed rows use negative view types. Header views take TYPE_HEADER_BASE plus their position,
     * so the first header at position 1 gets -99999, and onCreateViewHolder subtracts the base and
     * 1 to get index 0 back.
     */
    private static final int TYPE_REFRESH_HEADER = -5;
    private static final int TYPE_FOOTER = -3;
    private static final int TYPE_HEADER_BASE = -100000;

    /**
     * NORMAL while the header is closed or pulled short, RELEASE once it is taller than
     * headerHeight, and REFRESHING from release until refreshComplete.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_REFRESHING = 2;

    /**
     * Header views in display order, shown from position 1 on.
     */
    private final ArrayList<View> mHeaderViews = new ArrayList<>();
    private TextView refreshHeader;
    private TextView footerView;
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * True from the onLoadMore call until loadMoreComplete or setNoMore, so later idle scroll
     * events don't start a second load.
     */
    private boolean isLoadingData;
    private boolean isNoMore;
    private boolean homeStyle;
    private int refreshState = STATE_NORMAL;
    /**
     * Raw Y of the previous touch event, or -1 when no gesture is being tracked.
     */
    private float lastY = -1;
    /**
     * 50dp in pixels, which is 100 px at density 2. It is the pull threshold for a refresh, the
     * header height held while refreshing and the footer height.
     */
    private int headerHeight;

    /**
     * Forwards the inner adapter's changes to the wrapper, moving each start position past the
     * refresh header and the header views. With two header views, an insert at inner position 0 is
     * reported at position 3.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (wrapAdapter != null) {
                wrapAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart + wrapAdapter.getHeadersCount(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeInserted(positionStart + wrapAdapter.getHeadersCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart + wrapAdapter.getHeadersCount(), itemCount);
        }

        // A move is reported as a full data change instead of a shifted range.
        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapAdapter.notifyDataSetChanged();
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
        refreshHeader = new TextView(context);
        refreshHeader.setGravity(Gravity.CENTER);
        refreshHeader.setTextColor(getResources().getColor(R.color.xrecyclerview_text));
        // Height 0 keeps the refresh header invisible until a pull stretches it.
        refreshHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(getResources().getColor(R.color.xrecyclerview_text));
        footerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        // The footer stays hidden until a page load starts or paging ends.
        footerView.setVisibility(View.GONE);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    /**
     * When disabled, the footer hides and onScrollStateChanged starts no more loads; setNoMore
     * also keeps the footer hidden while this is false.
     */
    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            footerView.setVisibility(View.GONE);
        }
    }

    /** The progress style of the refresh header; this list draws a text header for every style. */
    public void setRefreshProgressStyle(int style) {
    }

    /** The progress style of the load-more footer; this list draws a text footer for every style. */
    public void setLoadingMoreProgressStyle(int style) {
    }

    /** The home style lays the list on the window background instead of its own. */
    public void setHomeStyle(boolean homeStyle) {
        this.homeStyle = homeStyle;
        if (homeStyle) {
            setBackgroundColor(getResources().getColor(R.color.xrecyclerview_home_bg));
        }
    }

    /**
     * Header views may be added after setAdapter; the wrapper is told to rebind so the new header
     * shows.
     */
    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list; changes made through it do not notify the wrapper the way
     * addHeaderView does.
     */
    public List<View> getmHeaderViews() {
        return mHeaderViews;
    }

    public void addDivider(ItemDecoration decoration) {
        addItemDecoration(decoration);
    }

    public void jumpToPosition(int position) {
        scrollToPosition(position);
    }

    /**
     * Ends a refresh: the header goes back to the pull text and closes, which also lets touch and
     * paging act again.
     */
    public void refreshComplete() {
        setRefreshState(STATE_NORMAL);
        setHeaderHeight(0);
    }

    /**
     * Ends a page load: clears isLoadingData, then shows the no-more text if paging was ended in
     * the meantime, or else hides the footer.
     */
    public void loadMoreComplete() {
        isLoadingData = false;
        if (isNoMore) {
            footerView.setText(R.string.xrecyclerview_no_more);
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * true ends paging: the footer says there is no more and no further load starts; false allows
     * paging again.
     */
    public void setNoMore(boolean noMore) {
        isLoadingData = false;
        isNoMore = noMore;
        if (noMore) {
            footerView.setText(R.string.xrecyclerview_no_more);
            // With load more disabled, the no-more text is set but not shown.
            footerView.setVisibility(loadingMoreEnabled ? View.VISIBLE : View.GONE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    /** setNoMore(true): paging ends. */
    public void noMoreLoading() {
        setNoMore(true);
    }

    /** The same as noMoreLoading. */
    public void showNoMore() {
        setNoMore(true);
    }

    /** The same as refreshComplete. */
    public void stopRefresh() {
        refreshComplete();
    }

    /** The same as noMoreLoading. */
    public void loadMoreEnd() {
        setNoMore(true);
    }

    /** The same as noMoreLoading. */
    public void setNoMore() {
        setNoMore(true);
    }

    /** setNoMore(false): paging starts again. */
    public void resetLoadMore() {
        setNoMore(false);
    }

    /** The same as resetLoadMore. */
    public void resetLoadState() {
        setNoMore(false);
    }

    /**
     * Clears the no-more state and closes the refresh header, so the list is ready for a fresh
     * first page.
     */
    public void reset() {
        setNoMore(false);
        refreshComplete();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Unregisters from the previous inner adapter so its changes no longer reach the wrapper
        // being replaced.
        Adapter old = wrapAdapter == null ? null : wrapAdapter.getOriginalAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(dataObserver);
        }
        // A wrapper is built even for a null adapter; it then holds only the refresh header, the
        // header views and the footer.
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        // In a grid, the refresh header, header views and footer take the whole row, and each
        // caller item takes one span.
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return wrapAdapter != null && wrapAdapter.isFixed(position) ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // A load starts only at rest, with a listener set, no load in progress, paging not ended,
        // load more enabled, no refresh running and an adapter set.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || isLoadingData || isNoMore
                || !loadingMoreEnabled || refreshState == STATE_REFRESHING || wrapAdapter == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        int lastVisible;
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span; the largest is taken, so a load
            // starts once any span shows the footer.
            int[] into = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisible = 0;
            for (int p : into) {
                lastVisible = Math.max(lastVisible, p);
            }
        } else {
            // Any other layout manager never triggers a load.
            return;
        }
        // Loads when the footer, the last position, is visible and there is at least one caller
        // item. With one header view and 10 items there are 2 + 10 + 1 = 13 positions, so a load
        // starts once position 12 shows, since 13 > 3. With no items the count is 3, which is not
        // above 3.
        if (layoutManager.getChildCount() > 0 && lastVisible >= wrapAdapter.getItemCount() - 1
                && wrapAdapter.getItemCount() > wrapAdapter.getHeadersCount() + 1) {
            // Set before the callback so that a listener calling loadMoreComplete synchronously
            // still leaves the flag cleared.
            isLoadingData = true;
            footerView.setText(R.string.xrecyclerview_loading);
            footerView.setVisibility(View.VISIBLE);
            loadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // If a child consumed ACTION_DOWN, lastY was never set; the first event seen seeds it, so
        // the first delta is 0.
        if (lastY == -1) {
            lastY = e.getRawY();
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down.
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                // At the top, the header follows a downward pull, and it also follows upward moves
                // while it is open so it can be pushed closed.
                if (pullRefreshEnabled && refreshState != STATE_REFRESHING && isOnTop()
                        && (deltaY > 0 || refreshHeader.getHeight() > 0)) {
                    // Half the finger travel is applied and the height stops at 0. A 40 px move
                    // grows the header by 20 px, so a 100 px threshold needs more than 200 px of
                    // pull.
                    setHeaderHeight(Math.max(0, (int) (refreshHeader.getLayoutParams().height + deltaY / 2)));
                    setRefreshState(refreshHeader.getLayoutParams().height > headerHeight ? STATE_RELEASE : STATE_NORMAL);
                    if (refreshHeader.getLayoutParams().height > 0) {
                        // While the header is open the move is not passed to RecyclerView, so the
                        // list doesn't scroll under the pull.
                        return false;
                    }
                }
                break;
            // UP, CANCEL and any other action end the gesture.
            default:
                lastY = -1;
                if (pullRefreshEnabled && refreshState != STATE_REFRESHING && isOnTop()) {
                    // If released past the threshold, the header stays at headerHeight with the
                    // refreshing text until refreshComplete; if released short, it closes.
                    if (refreshState == STATE_RELEASE) {
                        setRefreshState(STATE_REFRESHING);
                        setHeaderHeight(headerHeight);
                        if (loadingListener != null) {
                            loadingListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(e);
    }

    private boolean isOnTop() {
        // the header is 0 high until pulled, so the scroll offset never reads 0: its top tells instead
        return refreshHeader.getParent() != null && refreshHeader.getTop() >= 0;
    }

    /**
     * Writes the height through the layout params, which lays the header out again at that size.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = refreshHeader.getLayoutParams();
        lp.height = height;
        refreshHeader.setLayoutParams(lp);
    }

    /**
     * Sets the state and the header text that matches it.
     */
    private void setRefreshState(int state) {
        refreshState = state;
        if (state == STATE_REFRESHING) {
            refreshHeader.setText(R.string.xrecyclerview_refreshing);
        } else if (state == STATE_RELEASE) {
            refreshHeader.setText(R.string.xrecyclerview_release);
        } else {
            refreshHeader.setText(R.string.xrecyclerview_pull);
        }
    }

    /** Puts the refresh header, the header views and the footer around the caller's adapter. */
    public class WrapAdapter extends Adapter<ViewHolder> {

        /**
         * The caller's adapter; it may be null.
         */
        private final Adapter adapter;

        public WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        public Adapter getOriginalAdapter() {
            return adapter;
        }

        /**
         * The refresh header plus the added header views.
         */
        int getHeadersCount() {
            return mHeaderViews.size() + 1;
        }

        /**
         * True for the refresh header, header views and footer, which the wrapper supplies itself.
         */
        boolean isFixed(int position) {
            return position < getHeadersCount() || position == getItemCount() - 1;
        }

        @Override
        public int getItemCount() {
            // Refresh header and header views, then the caller's items, then one footer: no header
            // views and 5 items give 7 positions.
            return getHeadersCount() + (adapter == null ? 0 : adapter.getItemCount()) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < getHeadersCount()) {
                return TYPE_HEADER_BASE + position;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            // Caller items keep their own view types at their inner position.
            return adapter.getItemViewType(position - getHeadersCount());
        }

        @Override
        public long getItemId(int position) {
            // Fixed rows have no stable id.
            if (adapter != null && !isFixed(position)) {
                return adapter.getItemId(position - getHeadersCount());
            }
            return NO_ID;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new SimpleViewHolder(refreshHeader);
            }
            if (viewType == TYPE_FOOTER) {
                return new SimpleViewHolder(footerView);
            }
            // Header view types run from TYPE_HEADER_BASE + 1 up to TYPE_HEADER_BASE plus the
            // number of header views.
            if (viewType <= TYPE_HEADER_BASE + mHeaderViews.size() && viewType > TYPE_HEADER_BASE) {
                View header = mHeaderViews.get(viewType - TYPE_HEADER_BASE - 1);
                // A header view without layout params gets RecyclerView params: full width and its
                // own content height.
                if (header.getLayoutParams() == null) {
                    header.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                return new SimpleViewHolder(header);
            }
            // Any other type is a caller item type and is created by the caller's adapter.
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Fixed rows are views owned by this list and need no binding; caller rows bind at
            // their inner position.
            if (!isFixed(position) && adapter != null) {
                adapter.onBindViewHolder(holder, position - getHeadersCount());
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!isFixed(position) && adapter != null) {
                adapter.onBindViewHolder(holder, position - getHeadersCount(), payloads);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            if (adapter != null) {
                adapter.onAttachedToRecyclerView(recyclerView);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // In a staggered grid, fixed rows span every column.
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams && isFixed(holder.getLayoutPosition())) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
            // Holders for fixed rows were not created by the caller's adapter, so they are not
            // passed to it.
            if (adapter != null && !(holder instanceof SimpleViewHolder)) {
                adapter.onViewAttachedToWindow(holder);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (adapter != null && !(holder instanceof SimpleViewHolder)) {
                adapter.onViewRecycled(holder);
            }
        }
    }

    /**
     * Holder for the refresh header, header views and footer; its type marks the holders that the
     * inner adapter must not receive.
     */
    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
