/*
 * Supplies the rows of the search history list. mOriginalValues holds the full history and
 * mObjects the words shown; they are the same list object when no filter is active and separate
 * lists after filtering. initSearchHistory loads the history, performFiltering narrows or restores
 * the shown list, and each row's delete button passes its displayed position to the subclass's
 * deletePost. Changes to the shown list are followed by notifyDataSetChanged so the ListView
 * redraws.
 */
package com.ixvira.ec.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvira.ec.R;
import com.ixvira.mb.commons.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class SearchAutoAdapter extends BaseAdapter {
    private Context mContext;

    /** The current list of words displayed by the adapter. */
    protected List<String> mObjects;

    /** A lock held while restoring the displayed list to the original words. */
    private final Object mLock = new Object();

    /** The maximum number of words displayed in the drop down. */
    private int mMaxMatch = 10;

    /** The source words that are iterated through by the filter. */
    public ArrayList<String> mOriginalValues;
    /**
     * @param context
     * @param maxMatch number of matches displayed in the drop down, use <= 0 for unlimited
     */
    public SearchAutoAdapter(Context context, int maxMatch) {

        mContext = context;
        // A value of 0 or less means no limit on matches; SearchActivity passes -1.
        mMaxMatch = maxMatch;
        mOriginalValues = new ArrayList<String>();
        mObjects = new ArrayList<String>();
    }
    @Override
    public int getCount() {
        return mObjects == null ? 0 : mObjects.size();
    }

    @Override
    public String getItem(int position) {
        return mObjects == null ? "" : mObjects.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final AutoHolder holder;
        if(view==null){
            view=View.inflate(mContext, R.layout.search_auto_item,null);
            holder=new AutoHolder();
            holder.content=(TextView)view.findViewById(R.id.auto_item_text);
            holder.remove=view.findViewById(R.id.delete_this);
            view.setTag(holder);
        }else{
            holder=(AutoHolder)view.getTag();
        }
        // Rows are recycled, so the tag is reset on each bind; the listener reads it at click
        // time, and deletePost gets the row's current position in mObjects, not in
        // mOriginalValues.
        holder.remove.setTag(i);
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos=(Integer)view.getTag();
                deletePost(pos);
            }
        });

        holder.content.setText(mObjects.get(i));
        return view;
    }
    protected abstract void deletePost(int pos);
    public void initSearchHistory(LinkedList<String> list){
        // A fresh original list is always made, but mObjects and the display change only when the
        // given list has words; with an empty or null list the old shown words remain until the
        // caller clears them.
        mOriginalValues=new ArrayList<>();
        if(!CollectionsUtils.isEmpty(list)){
            int length=list.size();
            for(int i=0;i<length;i++){
                mOriginalValues.add(list.get(i));
            }
            // Sharing one list means an edit through either field changes both, until a filter
            // gives mObjects its own list.
            mObjects=mOriginalValues;
            notifyDataSetChanged();
        }
    }

    public void clearData(){
        // When both fields share one list, the second clear finds it already empty.
        mOriginalValues.clear();
        mObjects.clear();
        notifyDataSetChanged();
    }

    public void performFiltering(CharSequence prefix){
        // A null or empty prefix restores the full history instead of filtering.
        if (!TextUtils.isEmpty(prefix)) {
            if (mOriginalValues == null) {
                // shouldn't get here, something went wrong
                return ;
            }

            String prefixString = prefix.toString().toLowerCase();

            final int count = mOriginalValues.size();
            final ArrayList<String> newValues = new ArrayList<String>(count);

            for (int i = 0; i < count; i++) {
                final String value = mOriginalValues.get(i);
                String valueText = value.toLowerCase();

                // compare case-insensitively, ignoring spaces
                prefixString = prefixString.replace(" ","");
                valueText = valueText.replace(" ","");
                if(valueText.contains(prefixString)){
                    newValues.add(value);
                }

                // Scanning stops once mMaxMatch matches are collected: with 10, the loop breaks
                // right after the tenth match; with 0 or less it scans the whole history.
                if (mMaxMatch > 0) {
                    if (newValues.size() > mMaxMatch -1) {
                        break;
                    }
                }
            }

            // The filtered list is a separate list, so deleting a row must remove the word from
            // both lists.
            mObjects = newValues;
        } else {
            synchronized (mLock) {

                mObjects = mOriginalValues;
            }
        }

        notifyDataSetChanged();
    }

    private static class AutoHolder{
        TextView content;
        View remove;
       }
}
