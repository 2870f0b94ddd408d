/*
 * Backs an ExpandableListView of freeze frames: each group is an Integer key into
 * childCollections, and that key's list of FreezeFrameListBean readings is drawn as one child row.
 * getChildrenCount reports one child per group. getChildView stacks a white command-name TextView
 * and an orange value TextView for every bean in the group. Group headers are inflated afresh,
 * carry the same fixed label and toggle their own expansion on click.
 */
package com.jalretra.uci.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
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
import com.jalretra.uci.android.beans.FreezeFrameListBean;
import com.brivetia.crashlog.AndroidLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FreezeFrameExpListAdapter extends BaseExpandableListAdapter {

	private Activity context;
	private Map<Integer, List<FreezeFrameListBean>> childCollections;
	private List<Integer> groups;
	private ExpandableListView expListViewFreezeFrame;
	private ImageView imgbtnExpand;
	private RelativeLayout rlImage;
	/**
	 * Pixel width of rlImage, set by a one-shot layout listener in getGroupView; it stays 0 until
	 * a header has been laid out.
	 */
	private int rlWidth = 0;

	public FreezeFrameExpListAdapter(Activity context, List<Integer> groups,
			Map<Integer, List<FreezeFrameListBean>> childCollections,
			ExpandableListView expListViewFreezeFrame) {
		this.context = context;
		this.childCollections = childCollections;
		this.groups = groups;
		this.expListViewFreezeFrame = expListViewFreezeFrame;
	}

	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		// Looks the list up by the group's Integer key, not by position; with one child per group,
		// only childPosititon 0 is within getChildrenCount.
		return childCollections.get(groups.get(groupPosition)).get(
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
				R.layout.freeze_frame_explist_expanded_item, null);

		LinearLayout layoutCauseOptions = (LinearLayout) view
				.findViewById(R.id.layoutCauseOptions);

		TextView txtChildItem;
		
		ArrayList<FreezeFrameListBean> childItems = null;

		
		// A key with no map entry yields null and the loop throws NullPointerException; the cast
		// requires the stored lists to be ArrayList instances, and an empty list leaves the child
		// row with no readings.
		childItems = (ArrayList<FreezeFrameListBean>) childCollections.get(groups.get(groupPosition));
		
		for (int i = 0; i < childItems.size(); i++) {
			
			FreezeFrameListBean bean = childItems.get(i);
			//Command Name
			txtChildItem = new TextView(context);
			txtChildItem.setText(bean.getCommandName());
			txtChildItem
					.setTextColor(context.getResources().getColor(R.color.white));
			txtChildItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			layoutCauseOptions.addView(txtChildItem);
			//Value
			txtChildItem = new TextView(context);
			
			// bean.getValue() must not be null. For "185oF", indexOf gives 3, so the spans cover 3
			// to 4, which is only the "o"; any later "oF" stays plain because indexOf finds the
			// first one.
			if(bean.getValue().contains("oF"))
			{
				// Show the "o" of "oF" as a small superscript degree sign
				String title = bean.getValue();
		        SpannableStringBuilder cs = new SpannableStringBuilder(title);           
		        cs.setSpan(new SuperscriptSpan(), title.indexOf("oF"), title.indexOf("oF")+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        // RelativeSizeSpan(0.5) draws that one character at half of the TextView's 14sp
		        // size.
		        cs.setSpan(new RelativeSizeSpan((float) 0.50), title.indexOf("oF"), title.indexOf("oF")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        txtChildItem.setText(cs);
			}
			else
				txtChildItem.setText(bean.getValue());
			txtChildItem.setTextColor(context.getResources().getColor(
					R.color.orange_app));
			txtChildItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			layoutCauseOptions.addView(txtChildItem);
			
		}

		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Always one child per group, whatever the list size, because getChildView puts all of a
		// group's readings into that single row.
		return 1;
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
		// Ids equal positions, and since hasStableIds returns true they hold only while the group
		// list keeps its order.
		return groupPosition;
	}

	@Override
	@SuppressLint("NewApi")
	public View getGroupView(final int groupPosition, final boolean isExpanded,
			View convertView, final ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(
				R.layout.freeze_frame_explist_item, null);

		imgbtnExpand = (ImageView) view.findViewById(R.id.imgbtnExpand);
		rlImage = (RelativeLayout) view.findViewById(R.id.rlImage);

		// A header registers the listener only while no width is stored; the listener reads the
		// rlImage field, which each later getGroupView call reassigns, and then removes itself.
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
				.findViewById(R.id.lblFrameNo);
		// Every group header gets the same label text.
		txtTroubleCode.setText("Freeze Frame: ");

		if (isExpanded) {
			imgbtnExpand.setImageResource(R.drawable.ic_expanded);
		} else {
			imgbtnExpand.setImageResource(R.drawable.ic_not_expanded);
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AndroidLog.d("====>", "==========" + groupPosition);

				// Requires parent to be the ExpandableListView; the click flips the captured group
				// between expanded and collapsed, and the list then redraws the header with the
				// matching icon.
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
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
