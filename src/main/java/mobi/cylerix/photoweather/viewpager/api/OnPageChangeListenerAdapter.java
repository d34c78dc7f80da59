/*
 * Page-change listener with no-op defaults that remembers the last scroll state and selected page.
 * Each ViewPager callback saves the previous value, stores the new one, and passes both to a
 * two-argument hook that subclasses override. The getters expose the same remembered values.
 */
package mobi.cylerix.photoweather.viewpager.api;

import androidx.viewpager.widget.ViewPager;

public class OnPageChangeListenerAdapter implements ViewPager.OnPageChangeListener
{
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}


	//**************************************************
	@Override
	public void onPageScrollStateChanged(int state)
	{
		// The old value must be read before it is overwritten. The first call reports 0 as the old
		// state, because the field starts at 0, which is SCROLL_STATE_IDLE.
		oldState = this.state;
		this.state = state;

		onPageScrollStateChanged(oldState, state);
	}


	//**************************************************
	public void onPageScrollStateChanged(int oldState, int state)
	{
	}


	//**************************************************
	@Override
	public void onPageSelected(int position)
	{
		// Same pattern as the state: on the first selection, oldPosition is 0 by default.
		oldPosition = this.position;
		this.position = position;

		onPageSelected(oldPosition, position);
	}


	//**************************************************
	public void onPageSelected(int oldPosition, int position)
	{
	}


	//**************************************************
	public int getOldPosition()
	{
		return(oldPosition);
	}


	//**************************************************
	public int getOldState()
	{
		return(oldState);
	}


	//**************************************************
	public int getPosition()
	{
		return(position);
	}


	//**************************************************
	public int getState()
	{
		return(state);
	}


	//**************************************************
	public String scrollStateToString(int state)
	{
		// An unknown state value gives an empty string.
		String result = "";

		switch (state)
		{
			case ViewPager.SCROLL_STATE_IDLE:
				result = "SCROLL_STATE_IDLE";
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:
				result = "SCROLL_STATE_DRAGGING";
				break;
			case ViewPager.SCROLL_STATE_SETTLING:
				result = "SCROLL_STATE_SETTLING";
				break;
		}

		return result;
	}


	//**************************************************
	int oldPosition;
	int oldState;
	int position;
	int state;
}
