/*
 * Base PagerAdapter whose pages are plain Views. Subclasses supply the page through onCreateView
 * and set it up in onViewCreated. instantiateItem adds each page to the container and records it
 * in a list and in two maps, view to position and position to view. destroyItem removes the page
 * from all three and from the container, so lookups only see live pages. getItemPosition always
 * answers POSITION_NONE, so every notifyDataSetChanged makes ViewPager destroy and rebuild all
 * current pages.
 */
package mobi.cylerix.photoweather.viewpager.api;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class MyPagerAdapter extends PagerAdapter
{
	public MyPagerAdapter(Context context)
	{
		super();

		this.context = context;
	}


	//**************************************************
	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
	{
		System.out.println("MyPagerAdapter.destroyItem: " + position);

		// Here the int is boxed and Map.remove removes by key. On the next line, object is typed
		// Object, so List.remove(Object) removes that view rather than an index.
		adapterPositionInstantiatedItem.remove(position);
		instantiatedItemAdapterPosition.remove(object);
		instantiatedItemList.remove(object);

		container.removeView((View) object);
	}


	//**************************************************
	public int getAdapterPosition(View instantiatedItem)
	{
		// Unboxing throws NullPointerException when the view is not a live page.
		return(instantiatedItemAdapterPosition.get(instantiatedItem));
	}


	//**************************************************
	public Context getContext()
	{
		return(context);
	}


	//**************************************************
	@Override
	abstract public int getCount();


	//**************************************************
	public List<View> getInstantiatedItemList()
	{
		return(instantiatedItemList);
	}


	//**************************************************
	@Override
	public int getItemPosition(@NonNull Object object)
	{
		// POSITION_NONE marks every item as changed, so each data change rebuilds all live pages
		// through destroyItem and instantiateItem.
		return(POSITION_NONE);
	}


	//**************************************************
	public View getView(int adapterPosition)
	{
		// Returns null when no page is live at that position.
		return(adapterPositionInstantiatedItem.get(adapterPosition));
	}


	//**************************************************
	@Override
	@NonNull
	public Object instantiateItem(@NonNull ViewGroup container, int position)
	{
		System.out.println("MyPagerAdapter.instantiateItem: " + position);

		//**************************************************
		View view = onCreateView(LayoutInflater.from(context), container, position);

		// The view is added to the container before onViewCreated, so the hook sees an attached
		// view.
		container.addView(view);

		//**************************************************
		instantiatedItemList.add(view);
		instantiatedItemAdapterPosition.put(view, position);
		adapterPositionInstantiatedItem.put(position, view);

		// The hook runs after the bookkeeping, so getView and getAdapterPosition already work
		// inside it.
		onViewCreated(view, position);

		//**************************************************
		return(view);
	}


	//**************************************************
	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
	{
		// The view itself is the key object returned by instantiateItem, so identity comparison is
		// enough.
		return(view == object);
	}


	//**************************************************
	@Override
	public void notifyDataSetChanged()
	{
		System.out.println("MyPagerAdapter.notifyDataSetChanged begin");
		super.notifyDataSetChanged();
		System.out.println("MyPagerAdapter.notifyDataSetChanged end");
	}


	//**************************************************
	@NonNull
	abstract protected View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, int position);


	//**************************************************
	abstract protected void onViewCreated(@NonNull View view, int position);


	//**************************************************
	private final Context context;
	private final List<View> instantiatedItemList = new ArrayList<>();
	/**
	 * These maps are kept inverse to each other and hold only pages that are currently
	 * instantiated.
	 */
	private final Map<View, Integer> instantiatedItemAdapterPosition = new HashMap<>();
	private final Map<Integer, View> adapterPositionInstantiatedItem = new HashMap<>();
}
