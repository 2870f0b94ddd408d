/*
 * Pages a fixed count of ScanSubTabFragment instances, each told its page index through the
 * "position" argument, and keeps every fragment that getItem creates in a list for later lookup by
 * index.
 */
package com.jalretra.uci.android.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jalretra.uci.android.fragments.ScanSubTabFragment;
import com.brivetia.crashlog.AndroidLog;

import java.util.ArrayList;

public class GaugesPageAdapter extends FragmentStatePagerAdapter{
	private Context _context; 
	private int numOfPage;
	private ArrayList<Fragment> arryListFragments;
	
	public GaugesPageAdapter(Context context, FragmentManager fm, int numOfPages) { 
		super(fm);
		
		_context = context; 
		
		numOfPage = numOfPages;
		AndroidLog.e("Number of Pages: ", numOfPage+"");
		
		if(arryListFragments == null )
			arryListFragments = new ArrayList<Fragment>();
		else
			arryListFragments.clear();
	}

	@Override
	public Fragment getItem(int position) {
		ScanSubTabFragment fr = new ScanSubTabFragment();
		Bundle data = new Bundle();
	    data.putInt("position", position);
	    fr.setArguments(data);
		// Fragments are appended in the order getItem is called, which can differ from page order
		// and can repeat a page when the state adapter rebuilds it.
		arryListFragments.add(fr);
		return fr;
	}

	@Override
	public int getCount() {
		return numOfPage;
	}
	
	public Fragment getFragmentAtPos(int pos) {
		
		// pos indexes creation order: if getItem ran for pages 0, 2 and 1 in that order,
		// getFragmentAtPos(1) returns page 2. A pos not below pagerFragmentsSize() throws
		// IndexOutOfBoundsException.
		return arryListFragments.get(pos);
	}
	
	public int pagerFragmentsSize() {
		
		return arryListFragments != null ? arryListFragments.size() : 0;
	}
}
