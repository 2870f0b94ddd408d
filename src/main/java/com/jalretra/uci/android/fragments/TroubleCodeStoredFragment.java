/*
 * Shows OBD trouble codes passed in through fragment arguments as an expandable list, with one
 * group per code and its cause description as the only child. onCreateView reads the serialized
 * list and the code type, and sets the empty-state text to match the type. createGroupList then
 * gives CheckEngineExpListAdapter a group list and a map from each code to its causes. The
 * empty-state text stays visible unless at least one non-null code was supplied.
 */
package com.jalretra.uci.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.adapter.CheckEngineExpListAdapter;
import com.jalretra.uci.android.beans.TroubleCauseInfoBean;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.util.Constants;
import com.brivetia.crashlog.AndroidLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TroubleCodeStoredFragment extends BaseFragment {

	private View view = null;
	private static final String TAG = "TroubleCodeStoredFragment";
	private ArrayList<TroubleCauseInfoBean> arryListDTS;

	private ExpandableListView expListViewTroubleCodes;
	private CheckEngineExpListAdapter expListAdapter;
	private TextView txtNotFound;
	List<TroubleCauseInfoBean> groupList;
	List<String> childList;
	Map<String, List<String>> causesByTroubleCode;
	private String troubleCodeType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.trouble_codes_fragment_layout,
				container, false);

		// Both keys are optional in the bundle, but troubleCodeType is dereferenced right after,
		// so callers must always pass EXTRA_TROUBLE_CODE_TYPE.
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey(Constants.EXTRA_TROUBLE_CODES_LIST)) {
				arryListDTS = (ArrayList<TroubleCauseInfoBean>) bundle
						.getSerializable(Constants.EXTRA_TROUBLE_CODES_LIST);
			}
			if (bundle.containsKey(Constants.EXTRA_TROUBLE_CODE_TYPE)) {
				troubleCodeType = bundle
						.getString(Constants.EXTRA_TROUBLE_CODE_TYPE);
			}
		}

		txtNotFound = (TextView) view.findViewById(R.id.txtNotFound);

		// Matching ignores case; a type other than stored, pending or permanent keeps the text set
		// in the layout.
		if (troubleCodeType.equalsIgnoreCase("stored")) {
			txtNotFound.setText("No stored trouble codes available");
		} else if (troubleCodeType
				.equalsIgnoreCase("pending")) {
			txtNotFound.setText("No pending trouble codes available");
		} else if (troubleCodeType
				.equalsIgnoreCase("permanent")) {
			txtNotFound.setText("No permanent trouble codes available");
		}

		expListViewTroubleCodes = (ExpandableListView) view
				.findViewById(R.id.expListViewTroubleCodes);

		// Must follow the lookups of txtNotFound and the list view, because createGroupList uses
		// both.
		createGroupList();

		return view;
	}

	/**
	 * Null entries are skipped. A LinkedHashMap keeps the codes in input order. When two beans
	 * share a trouble code, both stay in groupList but the map keeps only the later cause.
	 * Example: [A, null, B] gives groups [A, B] and the map {A: [cause of A], B: [cause of B]}.
	 */
	private void createGroupList() {
		try {

			groupList = new ArrayList<TroubleCauseInfoBean>();
			if (arryListDTS != null && arryListDTS.size() > 0) {

				causesByTroubleCode = new LinkedHashMap<>();
				for (int i = 0; i < arryListDTS.size(); i++) {
					if (arryListDTS.get(i) != null) {
						TroubleCauseInfoBean bean = arryListDTS.get(i);
						groupList.add(bean);
						// A new list for each bean, so every code maps to its own one-item cause
						// list.
						childList = new ArrayList<>();
						childList.add(bean.getCausedescription());
						causesByTroubleCode.put(bean.getTroublecode(), childList);
					}

				}
				expListAdapter = new CheckEngineExpListAdapter(mActivity,
						groupList, causesByTroubleCode, expListViewTroubleCodes);

				expListViewTroubleCodes.setAdapter(expListAdapter);
				expListViewTroubleCodes.setGroupIndicator(null);
				// Expands the first group so one code's cause is visible without a tap.
				expListViewTroubleCodes.expandGroup(0);

				txtNotFound.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			// Failures are only logged; the view is still returned with whatever state existed
			// before the error, usually the not-found text.
			AndroidLog.e(TAG, "createGroupList" + e.getMessage());
		}
	}

}
