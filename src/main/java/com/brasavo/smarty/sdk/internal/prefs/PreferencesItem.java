/*
 * Describes one preferences row: how its view is built, what a click does, whether it is enabled,
 * and a slot for caller data. Enabled state is read through an EnabledSupplier on each isEnabled
 * call, so it can change between list refreshes.
 */
package com.brasavo.smarty.sdk.internal.prefs;

import android.content.Context;

import com.brasavo.smarty.sdk.internal.prefs.items.ItemViewProvider;

public class PreferencesItem
{
	private EnabledSupplier enabledSupplier;
	private ItemViewProvider viewProvider;
	private OnItemClickListener onItemClickListener;
	/**
	 * Neither constructor sets it; it stays null until setUserData is called.
	 */
	private Object userData;


	public PreferencesItem(final boolean enabled, ItemViewProvider viewProvider, OnItemClickListener onItemClickListener)
	{
		// Wraps the fixed flag in a supplier so both constructors share one isEnabled path.
		this.enabledSupplier = new EnabledSupplier() {
			@Override
			public boolean isEnabled()
			{
				return enabled;
			}
		};
		this.viewProvider = viewProvider;
		this.onItemClickListener = onItemClickListener;
	}


	public PreferencesItem(EnabledSupplier enabledSupplier, ItemViewProvider viewProvider, OnItemClickListener onItemClickListener)
	{
		this.enabledSupplier = enabledSupplier;
		this.viewProvider = viewProvider;
		this.onItemClickListener = onItemClickListener;
	}


	public boolean isEnabled()
	{
		return enabledSupplier.isEnabled();
	}


	public ItemViewProvider getViewProvider()
	{
		return viewProvider;
	}


	public OnItemClickListener getOnItemClickListener()
	{
		return onItemClickListener;
	}


	public Object getUserData()
	{
		return userData;
	}


	public void setUserData(Object userData)
	{
		this.userData = userData;
	}


	public static interface EnabledSupplier
	{
		boolean isEnabled();
	}


	public static interface OnItemClickListener
	{
		/**
		 * The listener argument lets the click handler ask for the list to be redrawn after it
		 * changes data.
		 */
		void onItemClick(Context context, OnDataSetChangeListener listener);


		public static interface OnDataSetChangeListener
		{
			void notifyDataSetChanged();
		}
	}
}
