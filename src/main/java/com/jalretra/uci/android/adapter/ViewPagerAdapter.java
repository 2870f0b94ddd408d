/*
 * Supplies the scan screen's pages to a ViewPager. getItem creates a new page fragment for
 * positions 0 to 5, and getCount reports the page count given to the constructor. Each fragment
 * getItem returns is appended to arryListFragments, so getFragmentAtPos indexes by creation order,
 * not by page position. The superclass can call getItem again for a page it destroyed earlier, so
 * the list may hold several fragments for one page.
 */
package com.jalretra.uci.android.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalretra.uci.android.fragments.ScanPageFiveFragment;
import com.jalretra.uci.android.fragments.ScanPageFourFragment;
import com.jalretra.uci.android.fragments.ScanPageOneFragment;
import com.jalretra.uci.android.fragments.ScanPageSixFragment;
import com.jalretra.uci.android.fragments.ScanPageThreeFragment;
import com.jalretra.uci.android.fragments.ScanPageTwoFragment;
import com.brivetia.crashlog.AndroidLog;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

	private Context _context;
	private int numOfPage;
	private ArrayList<Fragment> arryListFragments;

	public ViewPagerAdapter(Context context, FragmentManager fm, int numOfPages) {
		super(fm);
		_context = context;
		numOfPage = numOfPages;
		AndroidLog.e("Number of Pages: ", "" + numOfPage);

		// The field is always null when the constructor runs, so this branch always creates a new
		// empty list.
		if (arryListFragments == null) {
			arryListFragments = new ArrayList<Fragment>();
		} else {
			arryListFragments.clear();
		}
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		
		AndroidLog.e("ViewPagerAdapter", "position: " + position);
		
		// Position 0 gives ScanPageOneFragment, up to position 5 giving ScanPageSixFragment. Any
		// other position leaves fragment null.
		switch (position) {
		case 0:
			fragment = new ScanPageOneFragment();
			break;
		case 1:
			fragment = new ScanPageTwoFragment();
			break;
		case 2:
			fragment = new ScanPageThreeFragment();
			break;
		case 3:
			fragment = new ScanPageFourFragment();
			break;
		case 4:
			fragment = new ScanPageFiveFragment();
			break;
		case 5:
			fragment = new ScanPageSixFragment();
			break;
		}
		// Appended in call order whatever the position is, including a null for an unmapped
		// position.
		arryListFragments.add(fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		return numOfPage;
	}
	
	/**
	 * pos counts getItem calls, so after pages 0, 1 and then 0 again, index 2 is the second
	 * fragment made for page 0.
	 */
	public Fragment getFragmentAtPos(int pos){
		return arryListFragments.get(pos);
	}
	
	public int pagerFragmentsSize(){
		// Reports how many fragments getItem has created, not getCount.
		return arryListFragments != null ? arryListFragments.size() : 0;
	}
}
