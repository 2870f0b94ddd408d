/*
 * Feeds an ExpandableListView with one group per recall header. A group's children are the list
 * stored in listChildData under that header's getId(). Group views show the component description
 * and an expand icon, and a tap toggles the group. Child views show the recall's number, dates,
 * vehicle count and defect text, and their info icon opens Constants.URL_NHTSA_INFO. The lists are
 * used as given, never copied, so any change to them must be followed by notifyDataSetChanged.
 */
package com.jalretra.uci.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.RecallBean;
import com.jalretra.uci.android.util.Constants;

import java.util.List;
import java.util.Map;

/**
 * Recalls as an expandable list: the component as the header, the recall's details as its child.
 * Children are keyed by the header's getId(). Both collections are null while no recall list was
 * loaded, and the list is then empty.
 */
public class RecallTabExpListAdapter extends BaseExpandableListAdapter {

	private static final String TAG = "RecallTabExpListAdapter";

	private Activity context;
	private List<RecallBean> listDataHeader;
	private Map<Integer, List<RecallBean>> listChildData;

	public RecallTabExpListAdapter(Activity context, List<RecallBean> listDataHeader,
			Map<Integer, List<RecallBean>> listChildData) {
		super();
		this.context = context;
		this.listDataHeader = listDataHeader;
		this.listChildData = listChildData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Every header's id must have an entry in listChildData. Example: the header at group 2
		// with id 17 selects the list under key 17, then its childPosition-th entry.
		return listChildData.get(listDataHeader.get(groupPosition).getId()).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent. A recycled convertView may still show another recall, so
			// every field is filled again below.
			convertView = context.getLayoutInflater().inflate(R.layout.recall_explist_expanded_item,
					null);
		}
		RecallBean bean = (RecallBean) getChild(groupPosition, childPosition);

		((TextView) convertView.findViewById(R.id.txtRecallNumber)).setText(bean.getRecallNumber());
		((TextView) convertView.findViewById(R.id.txtDateOwners)).setText(bean
				.getOwnerNotificationDate());
		((TextView) convertView.findViewById(R.id.txtManufDate)).setText(bean.getManufacturedFrom()
				+ " - " + bean.getManufacturedTo());
		((TextView) convertView.findViewById(R.id.txtNoOfVehicles)).setText(bean
				.getNumberOfVehiclesAffected());
		((TextView) convertView.findViewById(R.id.txtDefectDesc)).setText(bean.getDefectDescription());

		ImageView imgRecallInfo = (ImageView) convertView.findViewById(R.id.imgRecallInfo);
		// A new listener is set on each bind because the view may be recycled for another row.
		// Every recall opens the same fixed page.
		imgRecallInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.URL_NHTSA_INFO)));
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return listChildData.get(listDataHeader.get(groupPosition).getId()).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listDataHeader.get(groupPosition).getComponentDescription();
	}

	@Override
	public int getGroupCount() {
		return listDataHeader == null ? 0 : listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			final ViewGroup parent) {
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.recall_explist_item, null);
		}
		ImageView imgbtnExpand = (ImageView) convertView.findViewById(R.id.imgbtnExpand);
		// The icon follows isExpanded, which the list passes on each bind after a toggle.
		imgbtnExpand.setImageResource(isExpanded ? R.drawable.ic_expanded : R.drawable.ic_not_expanded);

		// A tap on the header toggles its group.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// parent is the ExpandableListView this adapter serves; the cast fails under any
				// other parent.
				ExpandableListView list = (ExpandableListView) parent;
				if (list.isGroupExpanded(groupPosition)) {
					list.collapseGroup(groupPosition);
				} else {
					list.expandGroup(groupPosition);
				}
			}
		});

		((TextView) convertView.findViewById(R.id.txtTitle1)).setText((String) getGroup(groupPosition));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// false because the ids are positions, which change whenever the data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
