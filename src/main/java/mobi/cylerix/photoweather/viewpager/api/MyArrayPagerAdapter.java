/*
 * Pager adapter whose pages are backed by a list of resource ids, each wrapped in an
 * AndroidResource built from the context's Resources. The mutators change the list and then,
 * unless notification is switched off, call notifyDataSetChanged once per call. getCount and
 * getItem read the same list, and subclasses build the page views.
 */
package mobi.cylerix.photoweather.viewpager.api;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mobi.cylerix.photoweather.viewpager.AndroidResource;

public abstract class MyArrayPagerAdapter extends MyPagerAdapter
{
	public MyArrayPagerAdapter(Context context)
	{
		super(context);

		// Resources are captured once at construction and used to resolve every id that is added
		// later.
		this.resources = context.getResources();
	}


	//**************************************************
	public void add(Integer newItem)
	{
		// The Integer is unboxed for the AndroidResource constructor, so a null element throws
		// NullPointerException.
		itemList.add(new AndroidResource(resources, newItem));

		if (notifyOnChange) notifyDataSetChanged();
	}


	//**************************************************
	public void addAll(Collection<Integer> newItems)
	{
		for (final Integer newItem : newItems)
		{
			itemList.add(new AndroidResource(resources, newItem));
		}

		// A batch add notifies once after the whole loop, not once per item.
		if (notifyOnChange) notifyDataSetChanged();
	}


	//**************************************************
	public void addAll(Integer... newItems)
	{
		for (final Integer newItem : newItems)
		{
			itemList.add(new AndroidResource(resources, newItem));
		}

		if (notifyOnChange) notifyDataSetChanged();
	}


	//**************************************************
	public void clear()
	{
		itemList.clear();

		if (notifyOnChange) notifyDataSetChanged();
	}


	//**************************************************
	@Override
	public int getCount()
	{
		return(itemList.size());
	}


	//**************************************************
	public AndroidResource getItem(int position)
	{
		// Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
		return(itemList.get(position));
	}


	//**************************************************
	public List<AndroidResource> getItemList()
	{
		// Returns the live list, so changes made through it skip notification; the caller must
		// call notifyDataSetChanged.
		return(itemList);
	}


	//**************************************************
	public Resources getResources()
	{
		return(resources);
	}


	//**************************************************
	public void setNotifyOnChange(boolean notifyOnChange)
	{
		this.notifyOnChange = notifyOnChange;
	}


	//**************************************************
	private final List<AndroidResource> itemList = new ArrayList<>();
	private final Resources resources;
	/**
	 * Defaults to true. After setNotifyOnChange(false), callers must notify by hand or the pager
	 * will show stale pages.
	 */
	private boolean notifyOnChange = true;
}
