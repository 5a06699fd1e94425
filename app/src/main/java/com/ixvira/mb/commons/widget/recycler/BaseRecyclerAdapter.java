/*
 * A generic RecyclerView adapter that inflates one item layout per row and hands each view to a
 * subclass holder from getHolder. It keeps its items in a list and tracks page and totalPage
 * counters for paged loading. addData appends to that list or replaces its contents.
 */
package com.ixvira.mb.commons.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvira.mb.commons.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerHolder<T>> {

    protected LayoutInflater mInflater;
    protected List<T> data;
    protected int itemLayoutId;

    /**
     * Nothing in this class changes these values. Callers and RefreshHelper set them, and page 1
     * means the first or a refreshed page.
     */
    public volatile int page = 1, totalPage = 1; // 需要手动控制

    public BaseRecyclerAdapter(LayoutInflater layoutInflater, int itemLayoutId) {
        this.itemLayoutId = itemLayoutId;
        this.mInflater = layoutInflater;
        this.data = new ArrayList<T>();
    }

    public void setData(List<T> data) {
        // Swaps in the list reference without calling notifyDataSetChanged, so the caller must
        // refresh the view.
        this.data = data;
    }


    @Override
    public RecyclerHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(itemLayoutId, parent, false);
        return getHolder(view);
    }

    public abstract RecyclerHolder<T> getHolder(View view);

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return CollectionsUtils.isEmpty(data) ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public int getItemPosition(RecyclerHolder<T> holder) {
        return holder.getAdapterPosition();
    }

    public List<T> getData() {
        return data;
    }


    public void addData(List<T> list) {
        // When page is 1, the call counts as a refresh and replaces the list contents. Any later
        // page is appended.
        addData(page == 1, list);
    }

    public void addData(boolean isRefresh, List<T> list) {
        if (isRefresh)
            data.clear();
        // A null list leaves the data as it is, but a refresh still clears it and notifies the
        // view.
        if (list != null)
            data.addAll(list);
        notifyDataSetChanged();
    }


    public boolean isEmpty() {
        return data == null || data.size() <= 0;
    }

}
