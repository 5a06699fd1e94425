/*
 * Lays out positions as headers first, then the inner adapter's items, then footers. Each header
 * and footer gets its own view type, so onCreateViewHolder can find its view again. The observer
 * set up in the constructor carries the inner adapter's change notices onward, shifted past the
 * headers. Header and footer holders are never bound. Only inner positions reach the inner
 * adapter, after the header count is subtracted.
 */
package com.ixvira.mb.commons.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter with header views before its items and footer views after them. The inner
 * adapter's change notices are passed on, shifted by the number of headers.
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header types run upward from MIN_VALUE and footer types from MIN_VALUE/2. The inner
     * adapter's own view types must stay outside both ranges, or its rows would be taken for
     * headers or footers.
     */
    private static final int TYPE_HEADER_VIEW = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER_VIEW = Integer.MIN_VALUE / 2;

    private final RecyclerView.Adapter innerAdapter;
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();

    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        // Registered once, for the wrapper's whole lifetime, so inner changes reach the
        // RecyclerView through this adapter.
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Inner positions are shifted by the current header count: with 2 headers, an
                // inner change at 0 is reported at 2.
                notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition + getHeaderViewsCount(), toPosition + getHeaderViewsCount());
            }
        });
    }

    public void addHeaderView(View header) {
        headerViews.add(header);
        // A full refresh, because every later position moves and the view types are derived from
        // position.
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        footerViews.add(footer);
        notifyDataSetChanged();
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + innerAdapter.getItemCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int innerCount = innerAdapter.getItemCount();
        // Example with 2 headers, 3 inner items and 1 footer: positions 0 and 1 give MIN_VALUE and
        // MIN_VALUE+1, positions 2 to 4 give the inner types of items 0 to 2, and position 5 gives
        // MIN_VALUE/2 + 0.
        if (position < headerViews.size()) return TYPE_HEADER_VIEW + position;
        if (position < headerViews.size() + innerCount)
            return innerAdapter.getItemViewType(position - headerViews.size());
        return TYPE_FOOTER_VIEW + position - headerViews.size() - innerCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header index is read back out of the type; with the example above, MIN_VALUE+1 gives
        // headerViews.get(1).
        if (viewType >= TYPE_HEADER_VIEW && viewType < TYPE_HEADER_VIEW + headerViews.size())
            return new FixedHolder(headerViews.get(viewType - TYPE_HEADER_VIEW));
        // The footer index is read back the same way; a type just past the footer range falls
        // through to the inner adapter.
        if (viewType >= TYPE_FOOTER_VIEW && viewType < TYPE_FOOTER_VIEW + footerViews.size())
            return new FixedHolder(footerViews.get(viewType - TYPE_FOOTER_VIEW));
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows fall outside 0..innerCount-1, so they are skipped. Their views
        // are shown as they were added.
        int innerPosition = position - headerViews.size();
        if (innerPosition >= 0 && innerPosition < innerAdapter.getItemCount())
            innerAdapter.onBindViewHolder(holder, innerPosition);
    }

    /**
     * Only wraps a fixed header or footer view; it carries no binding logic.
     */
    private static class FixedHolder extends RecyclerView.ViewHolder {
        FixedHolder(View view) {
            super(view);
        }
    }
}
