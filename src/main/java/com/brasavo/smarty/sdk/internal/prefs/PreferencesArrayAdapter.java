/*
 * Backs a preferences list with PreferencesItem objects, handing each row's view and view type to
 * the item's ItemViewProvider and its enabled state to the item itself. Providers get a callback
 * that refreshes the whole list, so a row whose content changes can have every row redrawn.
 */
package com.brasavo.smarty.sdk.internal.prefs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.brasavo.smarty.sdk.internal.prefs.items.ItemViewProvider;

import java.util.ArrayList;
import java.util.List;

public class PreferencesArrayAdapter extends ArrayAdapter<PreferencesItem>
{
	/**
	 * Handed to every provider in getView; running it calls notifyDataSetChanged on this adapter.
	 */
	private Runnable onDataSetChanged = new Runnable()
	{
		@Override
		public void run()
		{
			notifyDataSetChanged();
		}
	};


	public PreferencesArrayAdapter(Context context, List<PreferencesItem> items)
	{
		super(context, android.R.layout.simple_list_item_2, items);
	}


	@Override
	public int getViewTypeCount()
	{
		// One type per ItemViewProvider.Type constant; getItemViewType returns an ordinal, which
		// is always below this count, as the adapter contract requires.
		return ItemViewProvider.Type.values().length;
	}


	@Override
	public int getItemViewType(int position)
	{
		return getItem(position).getViewProvider().getItemViewType().ordinal();
	}


	@Override public boolean isEnabled(int position)
	{
		try
		{
			return getItem(position).isEnabled();
		}
		catch (IndexOutOfBoundsException e)
		{
			// On an out-of-range position, every item's provider, provider class, enabled flag and
			// user data go into the exception message, which is rethrown with the original cause.
			List<String> errorDetails = new ArrayList<>();
			for (int i = 0; i < getCount(); i++)
			{
				PreferencesItem item = getItem(i);
				String msg = "Item " + i + ". " +
						"viewProvider: " + item.getViewProvider() + ", " +
						"viewProviderClass: " + item.getViewProvider().getClass().getName() + ", " +
						"enabled: " + item.isEnabled() + ", " +
						"userData: " + item.getUserData();
				errorDetails.add(msg);
			}
			throw new RuntimeException("Failed to get item. idx: " + position + ", items: " + errorDetails, e);
		}
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{

		return getItem(position).getViewProvider().getItemView(position, convertView, parent, onDataSetChanged);
	}
}
