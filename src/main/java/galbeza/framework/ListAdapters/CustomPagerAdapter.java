/*
 * Feeds a ViewPager one page per list element: the count is the list's size, and the interface
 * builds each page's fragment and title from its position and element.
 */
package galbeza.framework.ListAdapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One page per item; the pages and their titles come from the supplied interface.
 */
public class CustomPagerAdapter extends FragmentPagerAdapter {

	List items;
	PagerAdapterInterface ref;

	public CustomPagerAdapter(FragmentManager fragmentManager, List items, PagerAdapterInterface ref) {
		super(fragmentManager);
		// The list is kept by reference, so later changes to it change the count the pager sees.
		this.items = items;
		this.ref = ref;
	}

	@Override
	public Fragment getItem(int position) {
		return ref.getFragmentItem(position, items.get(position));
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return ref.getPageTitle(position, items.get(position));
	}

	public interface PagerAdapterInterface {
		Fragment getFragmentItem(int position, Object item);

		CharSequence getPageTitle(int position, Object item);
	}
}
