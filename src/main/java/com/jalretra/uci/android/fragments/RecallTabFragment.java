/*
 * Lists vehicle recalls in an expandable list. Each recall is its own group and its own single
 * child, keyed by recall id. The recalls come serialized in the fragment arguments. An EditText
 * filters them on every change, case-insensitively, by component or defect description.
 * listDataHeader and listChildData are handed to the adapter, so filterData either refills them in
 * place and notifies the adapter, or, for an empty filter, rebuilds them and sets a new adapter.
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
import com.jalretra.uci.android.adapter.RecallTabExpListAdapter;
import com.jalretra.uci.android.beans.RecallBean;
import com.jalretra.uci.android.util.BaseFragment;
import com.jalretra.uci.android.util.Constants;
import com.brivetia.crashlog.AndroidLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecallTabFragment extends BaseFragment {

    private View view = null;

    /**
     * Full unfiltered list; filtering only reads it, so clearing the filter can always restore
     * every recall.
     */
    private ArrayList<RecallBean> arryListRecall = new ArrayList<RecallBean>();

    private ExpandableListView expListViewRECALL;
    /**
     * One group per recall, in the order of arryListRecall.
     */
    private List<RecallBean> listDataHeader;
    /**
     * Keyed by getId, so a later recall with the same id replaces the earlier recall's child list.
     */
    private Map<Integer, List<RecallBean>> listChildData;
    private TextView txtNotFound;

    private RecallTabExpListAdapter expListAdapter;

    private EditText edtFilter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.recall_fragment_layout, container,
                false);

        Bundle bundle = getArguments();
        // Without arguments (the recalls were not loaded) the list stays empty.
        if (bundle != null && bundle.containsKey(Constants.EXTRA_RECALL_LIST)) {
            arryListRecall = (ArrayList<RecallBean>) bundle
                    .getSerializable(Constants.EXTRA_RECALL_LIST);
        }

        expListViewRECALL = (ExpandableListView) view
                .findViewById(R.id.expListViewRECALL);

        txtNotFound = (TextView) view.findViewById(R.id.txtNotFound);

        // A null list skips preparation, so the adapter receives null lists; an empty list leaves
        // txtNotFound visible.
        if (arryListRecall != null) {
            if (arryListRecall.size() > 0) {
                txtNotFound.setVisibility(View.GONE);
            }

            prepareListData();
        }

        expListAdapter = new RecallTabExpListAdapter(mActivity,
                listDataHeader, listChildData);
        expListViewRECALL.setAdapter(expListAdapter);
        // Passing null hides the default expand and collapse indicator.
        expListViewRECALL.setGroupIndicator(null);

        edtFilter = (EditText) view.findViewById(R.id.edtFilter);
        edtFilter.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //Filter the listview Onscreen
                String strFilter = s.toString();

                AndroidLog.e("TSB Filter", "Filter text: " + strFilter);

                //Call filter data
                filterData(strFilter);
            }
        });

        return view;
    }

    /**
     * Prepare data for adapter
     */
    private void prepareListData() {
        // New objects are created on every call, so an adapter built on the previous lists no
        // longer sees them.
        listDataHeader = new ArrayList<RecallBean>();
        listChildData = new HashMap<Integer, List<RecallBean>>();
        for (int i = 0; i < arryListRecall.size(); i++) {

            listDataHeader.add(arryListRecall.get(i));
            ArrayList<RecallBean> dataList = new ArrayList<RecallBean>();
            dataList.add(arryListRecall.get(i));
            listChildData.put(listDataHeader.get(i).getId(), dataList);
        }
    }

    // Shows only the recalls whose component or defect description contains the filter text
    private void filterData(String strFilter) {
        // Both the filter and the descriptions are lower-cased, so "Brake" matches a component
        // "SERVICE BRAKES".
        strFilter = strFilter.toLowerCase();
        // Clearing rather than replacing keeps the adapter's references valid for the non-empty
        // branch.
        if (listDataHeader != null)
            listDataHeader.clear();
        if (listChildData != null)
            listChildData.clear();
        if (strFilter.isEmpty()) {
            // prepareListData swapped in new list objects, so a fresh adapter is needed here
            // instead of a notify.
            prepareListData();
            expListAdapter = new RecallTabExpListAdapter(mActivity,
                    listDataHeader, listChildData);
            expListViewRECALL.setAdapter(expListAdapter);
        } else {
            for (int i = 0; i < arryListRecall.size(); i++) {
                // A recall is kept when either description contains the filter text.
                if (arryListRecall.get(i).getComponentDescription().toLowerCase().contains(strFilter) || arryListRecall.get(i).getDefectDescription().toLowerCase().contains(strFilter)) {
                    listDataHeader.add(arryListRecall.get(i));
                    ArrayList<RecallBean> dataList = new ArrayList<RecallBean>();
                    dataList.add(arryListRecall.get(i));
                    listChildData.put(arryListRecall.get(i).getId(), dataList);
                }
            }
            // The adapter still holds these same list objects, so a change notification is enough
            // to redraw.
            expListAdapter.notifyDataSetChanged();
        }
    }
}
