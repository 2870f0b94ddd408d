/*
 * Backs an ExpandableListView of engine trouble codes: each group is a TroubleCauseInfoBean whose
 * trouble code is the key into childCollections, a map from code to a list of cause strings.
 * getGroupView inflates a fresh header showing the code, definition and explanation, and the
 * header toggles its own expansion on click. getChildView turns the group's cause strings into
 * numbered TextViews. The group list and the map must agree: a shown trouble code with no map
 * entry makes the child methods throw NullPointerException.
 */
package com.jalretra.uci.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalretra.uci.android.R;
import com.jalretra.uci.android.beans.TroubleCauseInfoBean;
import com.brivetia.crashlog.AndroidLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckEngineExpListAdapter extends BaseExpandableListAdapter {

	private Activity context;
	private Map<String, List<String>> childCollections;
	private List<TroubleCauseInfoBean> groups;
	private ExpandableListView expListViewChkEngine;
	private ImageView imgbtnExpand;
	private RelativeLayout rlImage;
	/**
	 * Width of rlImage in pixels, recorded by a layout listener in getGroupView; it stays 0 until
	 * a header has been laid out.
	 */
	private int rlWidth = 0;

	public CheckEngineExpListAdapter(Activity context,
			List<TroubleCauseInfoBean> groups,
			Map<String, List<String>> childCollections,
			ExpandableListView expListViewChkEngine) {
		this.context = context;
		this.childCollections = childCollections;
		this.groups = groups;
		this.expListViewChkEngine = expListViewChkEngine;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Resolves the group's trouble code first, then indexes that code's list; childPosititon
		// must be below getChildrenCount for the same group.
		return childCollections.get(groups.get(groupPosition).getTroublecode()).get(
				childPosititon);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final View view = context.getLayoutInflater().inflate(
				R.layout.chk_engine_explist_expanded_item, null);

		LinearLayout layoutCauseOptions = (LinearLayout) view
				.findViewById(R.id.layoutCauseOptions);

		TextView txtChildItem;
		ArrayList<String> childItems = null;

		// Draws every string stored for the group, not only the one at childPosition; the cast
		// requires the map's values to be ArrayList instances.
		childItems = (ArrayList<String>) childCollections.get(groups.get(
				groupPosition).getTroublecode());
		for (int i = 0; i < childItems.size(); i++) {
			// Each child entry holds several causes separated by '#'
			String[] arrVal = childItems.get(i).split("#");
			for (int j = 0; j < arrVal.length; j++) {
				txtChildItem = new TextView(context);
				// For the entry "A#B", j runs 0..1 and the rows read "1. A" and "2. B", with
				// numbering restarting at 1 for each entry. A piece equal to the data-conflict
				// text, matched case-insensitively, is shown without a number and has its phone
				// numbers made into links.
				if (arrVal[j]
						.equalsIgnoreCase(context
								.getString(R.string.trouble_code_data_conflict_details))) {

					txtChildItem.setText(arrVal[j]);
					Linkify.addLinks(txtChildItem, Linkify.PHONE_NUMBERS);
				}
				else if (!arrVal[j].equalsIgnoreCase("")) {
					txtChildItem.setText((j + 1) + ". " + arrVal[j]);
				}

				// An empty piece, as from "A##B", still adds a TextView with no text, so it takes
				// a row and its number is skipped: "1. A", a blank row, then "3. B".
				txtChildItem.setTextColor(context.getResources().getColor(
						R.color.orange_app));
				txtChildItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				layoutCauseOptions.addView(txtChildItem);
			}
		}

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childCollections.get(groups.get(groupPosition).getTroublecode())
				.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	@SuppressLint("NewApi")
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, final ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.chk_engine_explist_item,
				null);

		imgbtnExpand = (ImageView) view.findViewById(R.id.imgbtnExpand);
		rlImage = (RelativeLayout) view.findViewById(R.id.rlImage);

		// A header registers the listener only while no width is stored; after the next layout
		// pass the listener reads the width of the rlImage field and then removes itself, so it
		// runs once.
		if (rlWidth == 0) {

			ViewTreeObserver vto = rlImage.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					rlWidth = rlImage.getWidth();

					ViewTreeObserver obs = rlImage.getViewTreeObserver();
					obs.removeGlobalOnLayoutListener(this);
				}

			});
		}

		TextView txtTroubleCode = (TextView) view
				.findViewById(R.id.txtTroubleCode);
		txtTroubleCode.setText(groups.get(groupPosition).getTroublecode());

		TextView txtDefine = (TextView) view.findViewById(R.id.txtDefine);
		txtDefine.setText(groups.get(groupPosition).getCodedefinition());

		TextView txtDetails = (TextView) view.findViewById(R.id.txtDetails);
		txtDetails.setText(groups.get(groupPosition).getCodeexplanation());

		// The arrow icon follows the state passed in by the list, so it changes when the header is
		// redrawn after expandGroup or collapseGroup.
		if (isExpanded) {
			imgbtnExpand.setImageResource(R.drawable.ic_expanded);
		} else {
			imgbtnExpand.setImageResource(R.drawable.ic_not_expanded);
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AndroidLog.d("====>", "==========" + groupPosition);

				// parent must be the ExpandableListView, or the cast fails; the click expands or
				// collapses the group position captured when this header was built.
				if (((ExpandableListView) parent).isGroupExpanded(groupPosition)) {
					((ExpandableListView) parent).collapseGroup(groupPosition);
				} else {
					((ExpandableListView) parent).expandGroup(groupPosition);
				}
			}
		});

		return view;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they stay stable only while the group and child lists keep
		// their order and contents.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
