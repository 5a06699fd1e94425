/*
 * The base holder calls injectViews from its constructor, which runs before any subclass field
 * initializers. Views should therefore be found there before setData binds an item.
 */
package com.ixvira.mb.commons.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class RecyclerHolder<T> extends RecyclerView.ViewHolder {


    public RecyclerHolder(View itemView) {
        super(itemView);
        injectViews();
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }

    public abstract void setData(T data);

    // 初始化view
    public abstract void injectViews();
}
