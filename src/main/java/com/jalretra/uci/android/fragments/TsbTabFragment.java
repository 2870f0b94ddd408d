/*
 * Shows the technical service bulletins passed in the fragment arguments as an expandable list,
 * and filters them as the user types. Each bulletin is both a group header and the only child
 * under its own id. onCreateView reads the arguments, builds the header list and the id-keyed
 * child map with prepareListData, and attaches the adapter. The filter field's afterTextChanged
 * passes each edit to filterData, which clears and refills those two collections from the full
 * bulletin list.
 */
package com.jalretra.uci.android.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.adapter.TsbTabExpListAdapter;
import com.jalretra.uci.android.beans.TechServiceBulletineBean;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.util.Constants;
import com.brivetia.crashlog.AndroidLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TsbTabFragment extends BaseFragment {

    private View view = null;
    /**
     * Unfiltered source list read by both prepareListData and filterData; it stays the initial
     * empty list unless the arguments carry EXTRA_TSB_LIST.
     */
    private ArrayList<TechServiceBulletineBean> arryListTSB = new ArrayList<TechServiceBulletineBean>();
    /**
     * Keyed by bulletin id, each value a one-element list holding the header's bulletin; a
     * repeated id keeps only the last bulletin's list.
     */
    private Map<Integer, List<TechServiceBulletineBean>> listChildData;
    private List<TechServiceBulletineBean> listDataHeader;
    private TsbTabExpListAdapter expListAdapter;
    private ExpandableListView expListViewTSB;
    private EditText edtFilter;
    private TextView txtNotFound;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	view = inflater.inflate(R.layout.tsb_fragment_layout, container, false);
	
	Bundle bundle = getArguments();
	// Without arguments (the bulletins were not loaded) the list stays empty.
	if (bundle != null && bundle.containsKey(Constants.EXTRA_TSB_LIST)) {
	    arryListTSB = (ArrayList<TechServiceBulletineBean>) bundle.getSerializable(Constants.EXTRA_TSB_LIST);
	}
	expListViewTSB = (ExpandableListView) view.findViewById(R.id.expListViewTSB);
	txtNotFound = (TextView) view.findViewById(R.id.txtNotFound);
	// Only a non-empty bulletin list hides the not-found text; filtering never changes its
	// visibility.
	if (arryListTSB != null) {
	    if(arryListTSB.size() > 0){
		txtNotFound.setVisibility(View.GONE);
	    }
	    prepareListData();
	}
	expListAdapter = new TsbTabExpListAdapter(mActivity, listDataHeader, listChildData);
	expListViewTSB.setAdapter(expListAdapter);
	// Null removes the default expand/collapse arrow drawn beside each group.
	expListViewTSB.setGroupIndicator(null);
	
	edtFilter = (EditText) view.findViewById(R.id.edtFilter);
	edtFilter.addTextChangedListener(new TextWatcher() {
	    
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	    }
	    
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	    }
	    
	    // Runs after every edit, so each keystroke refilters from the full list.
	    @Override
	    public void afterTextChanged(Editable s) {
		String strFilter = s.toString();
		AndroidLog.e("TSB Filter", "Filter text: " + strFilter);
		filterData(strFilter);
	    }
	});
	
	return view;
    }

    /**
     * Bulletins A (id 5) and B (id 7) give headers [A, B] and children {5: [A], 7: [B]}.
     */
    private void prepareListData() {
	listDataHeader = new ArrayList<TechServiceBulletineBean>();
	listChildData = new HashMap<Integer, List<TechServiceBulletineBean>>();

	for (int i = 0; i < arryListTSB.size(); i++) {
	    listDataHeader.add(arryListTSB.get(i));
	    ArrayList<TechServiceBulletineBean> dataList = new ArrayList<TechServiceBulletineBean>();
	    dataList.add(arryListTSB.get(i));
	    listChildData.put(listDataHeader.get(i).getId(), dataList);
	}
    }
    
    /**
     * Matches case-insensitively against component description or summary text, so "Brake" becomes
     * "brake" and matches "Rear brake pad".
     */
    private void filterData(String strFilter) {
	strFilter = strFilter.toLowerCase();
	if (listDataHeader != null) {
	    listDataHeader.clear();
	}
	if (listChildData != null) {
	    listChildData.clear();
	}
	
	// prepareListData assigns new collections, which the existing adapter was not built with, so a
	// new adapter must be attached.
	if (strFilter.isEmpty()) {
	    prepareListData();
	    expListAdapter = new TsbTabExpListAdapter(mActivity, listDataHeader, listChildData);
	    expListViewTSB.setAdapter(expListAdapter);
	} else {
	    for (int i = 0; i < arryListTSB.size(); i++) {
		if (arryListTSB.get(i).getComponentDescription().toLowerCase().contains(strFilter) || arryListTSB.get(i).getSummaryText()
			.toLowerCase().contains(strFilter)) {
		    listDataHeader.add(arryListTSB.get(i));
		    ArrayList<TechServiceBulletineBean> dataList = new ArrayList<TechServiceBulletineBean>();
		    dataList.add(arryListTSB.get(i));
		    listChildData.put(arryListTSB.get(i).getId(), dataList);
		}
	    }
	    // The adapter was built with these same collections, now refilled in place, so a change
	    // notification is enough.
	    expListAdapter.notifyDataSetChanged();
	}
    }
}
