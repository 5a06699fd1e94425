package com.ixvira.ec.widget.wheel.adapters;

import android.content.Context;

/**
 * The simple Array wheel adapter
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    
    // items
    private T items[];
    
    /**
     * Constructor
     * @param context the current context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);
        
        this.items = items;
    }
    


	/**
	 * An index out of range yields null instead of throwing. Non-text items are shown through
	 * toString().
	 */
	@Override
	public CharSequence getItemText(int index) {
		CharSequence result = null;
		if (index >=0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
            	result = (CharSequence) item;
            } else {
            	result = item.toString();
            }
        }
		return result;
	}
    
	public T getItemObject(int index){
		T item = null;
		if (index >=0 && index < items.length) {
             item = items[index];        
        }
		return item;
	}
    @Override
    public int getItemsCount() {
        // A null array counts as zero items.
        return items == null ? 0 : items.length;
    }
}
