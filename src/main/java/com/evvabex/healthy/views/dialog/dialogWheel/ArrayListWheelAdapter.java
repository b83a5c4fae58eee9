package com.evvabex.healthy.views.dialog.dialogWheel;

import android.content.Context;

import java.util.List;

/**
 * The simple List WheelAdapter
 * @param <T> the list item format
 */
public class ArrayListWheelAdapter<T> extends AbstractWheelTextAdapter {
	
	// items
	private List<T> items;
	
	/**
	 * Constructor
	 * @param context the current context
	 * @param items the items
	 */
	public ArrayListWheelAdapter(Context context, List<T> items) {
		super(context);
		
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		// items must not be null here.
		return items.size();
	}
	
	@Override
	public CharSequence getItemText(int index) {

    // Out-of-range indexes yield null instead of throwing.
    if (index >= 0 && index < items.size()) {
      T item = items.get(index);
      // CharSequence items keep their styling, WheelItem shows its title, and anything else uses
      // toString().
      if (item instanceof CharSequence) {
        return (CharSequence) item;
      }
      if(item instanceof WheelItem) {
        return ((WheelItem) item).title;
      }
      return item.toString();
    }
    return null;
	}

}
