/*
 * A RecyclerHolder with empty onItemSelected and onItemClear hooks that subclasses may override to
 * react to drag selection.
 */
package com.ixvira.mb.commons.widget.recycler;

import android.view.View;

public abstract class DragHolder<T> extends RecyclerHolder<T> {
    public DragHolder(View itemView) {
        super(itemView);
    }

    public void onItemSelected() {
    }

    public void onItemClear() {
    }
}
