package com.ixvira.ec.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base wheel adapter over item texts. By default each item is a centred TextView showing
 * getItemText(index); subclasses may inflate their own rows through inflater.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    /**
     * Text size of the default rows, in sp.
     */
    private static final int DEFAULT_TEXT_SIZE = 18;

    /**
     * Vertical padding of the default rows, in pixels.
     */
    private static final int DEFAULT_PADDING = 12;

    protected Context context;

    protected LayoutInflater inflater;

    private List<DataSetObserver> observers;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Text of the item at index, or null when index is out of range.
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView textView = textView(convertView);
        CharSequence text = getItemText(index);
        textView.setText(text == null ? "" : text);
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView textView = textView(convertView);
        textView.setText("");
        return textView;
    }

    private TextView textView(View convertView) {
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(DEFAULT_TEXT_SIZE);
        textView.setPadding(0, DEFAULT_PADDING, 0, DEFAULT_PADDING);
        textView.setLines(1);
        return textView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /**
     * Tells the registered wheels that the items or their look changed, so they rebuild their rows.
     */
    protected void notifyDataChangedEvent() {
        if (observers != null) {
            for (DataSetObserver observer : new ArrayList<>(observers)) {
                observer.onChanged();
            }
        }
    }
}
