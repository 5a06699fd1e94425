package com.ixvira.mb.commons.widget.tagview;

/**
 * One tag: its title, its position in the list, the layout of its view and the data it stands for.
 */
public class Tag<T> {

    public String title;

    public int index;

    public int itemResId;

    public T data;

    public Tag(T data) {
        this.data = data;
    }
}
