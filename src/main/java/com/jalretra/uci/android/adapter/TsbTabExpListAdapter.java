/*
 * Shows technical service bulletins in an expandable list. Each header bean is a group, titled by
 * its component description, and its children are found in the map under the header's getId. A
 * child row turns the bulletin's compact date code into a month name and year, and shows the
 * summary and the NHTSA item number. Its info icon opens the NHTSA safety search page in a
 * browser. Clicking a group row expands or collapses that group, and the arrow icon changes to
 * match.
 */
package com.jalretra.uci.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.TechServiceBulletineBean;

import java.text.DateFormatSymbols;
import java.util.List;
import java.util.Map;

public class TsbTabExpListAdapter extends BaseExpandableListAdapter {

	private Activity context;
	private ImageView imgbtnExpand;
	private List<TechServiceBulletineBean> listDataHeader;
	/**
	 * Keyed by header id, not by group position. getChild and getChildrenCount look up each
	 * header's id here and call methods on the result, so every header id needs an entry.
	 */
	private Map<Integer, List<TechServiceBulletineBean>> listChildData;

	public TsbTabExpListAdapter(Activity context,
			List<TechServiceBulletineBean> listDataHeader,
			Map<Integer, List<TechServiceBulletineBean>> listChildData) {
		super();
		this.context = context;
		this.listDataHeader = listDataHeader;
		this.listChildData = listChildData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// First the group position gives a header, then that header's id selects the child list,
		// and childPosition indexes into it.
		return this.listChildData
				.get(this.listDataHeader.get(groupPosition).getId())
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(
					R.layout.tsb_explist_expanded_item, null);
		}

		final TechServiceBulletineBean bean = (TechServiceBulletineBean) getChild(
				groupPosition, childPosition);

		// The date code packs the year and month together, and its length decides how the code
		// splits them apart.
		String bDate = bean.getBulletinDateMonth();
		String bYear = null;
		String bMonth = null;

		// For example, "9807" gives 1998 and "07", "512" gives 2005 and "12", and "11" gives 2000
		// and "11". A single digit such as "5" is used for both, giving 2005 and "5".
		if (bDate.length() == 1) {
			bYear = bDate.substring(0, 1);
			bYear = "200" + bYear;
			bMonth = bDate.substring(0, 1);
		} else if (bDate.length() == 2) {
			bYear = "2000";
			bMonth = bDate.substring(0, 2);
		} else if (bDate.length() == 3) {
			bYear = bDate.substring(0, 1);
			bYear = "200" + bYear;
			bMonth = bDate.substring(1, 3);
		} else if (bDate.length() == 4) {
			bYear = bDate.substring(0, 2);
			if (bYear.startsWith("9")) {
				bYear = "19" + bYear;
			} else {
				bYear = "20" + bYear;
			}
			bMonth = bDate.substring(2, 4);
		}

		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] months = dfs.getMonths();
		// getMonths is zero-based, so month "07" parses to 7 and index 6 is July. The names come
		// from the default locale.
		String monthString = months[Integer.parseInt(bMonth) - 1];

		// Bulletin Date
		TextView txtBulletinDate = (TextView) convertView
				.findViewById(R.id.txtBulletinDate);
		txtBulletinDate.setText(monthString + " " + bYear);
		// Summary
		TextView txtSummary = (TextView) convertView
				.findViewById(R.id.txtSummary);
		txtSummary.setText(bean.getSummaryText());
		// NHTSA Value
		TextView txtNHTSA = (TextView) convertView
				.findViewById(R.id.txtNhtsaValue);

		// The NHTSA text is set only when the bean has an item number.
		if (bean.getNhtsaItemNumber() != null) {
			txtNHTSA.setText(bean.getNhtsaItemNumber());
		}
		ImageView imgNHTSAInfo = (ImageView) convertView
				.findViewById(R.id.imgNhtsaInfo);

		// ACTION_VIEW with an http Uri is handled by the device's browser, started from the
		// activity held by this adapter.
		imgNHTSAInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www-odi.nhtsa.dot.gov/owners/SearchSafetyIssues"));
				context.startActivity(browserIntent);

			}
		});

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this.listChildData
				.get(this.listDataHeader.get(groupPosition).getId()).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.listDataHeader.get(groupPosition)
				.getComponentDescription();
	}

	@Override
	public int getGroupCount() {
		return this.listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("NewApi")
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, final ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.tsb_explist_item, null);
		}

		imgbtnExpand = (ImageView) convertView.findViewById(R.id.imgbtnExpand);

		// isExpanded comes from the list on each draw, so the icon follows the group's current
		// state.
		if (isExpanded) {
			imgbtnExpand.setImageResource(R.drawable.ic_expanded);
		} else {
			imgbtnExpand.setImageResource(R.drawable.ic_not_expanded);
		}

		// Clicking anywhere on the header toggles its group. This needs parent to be an
		// ExpandableListView, or the cast throws ClassCastException.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((ExpandableListView) parent).isGroupExpanded(groupPosition)) {
					((ExpandableListView) parent).collapseGroup(groupPosition);
				} else {
					((ExpandableListView) parent).expandGroup(groupPosition);
				}
			}
		});

		// getGroup returns the header's component description, so the cast to String holds.
		String headerTitle = (String) getGroup(groupPosition);
		TextView txtTitle1 = (TextView) convertView
				.findViewById(R.id.txtTitle1);
		txtTitle1.setText(headerTitle);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions (see getGroupId and getChildId), so they are not reported as stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
