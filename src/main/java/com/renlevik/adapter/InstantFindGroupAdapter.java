/*
 * Lists nearby groups in a RecyclerView with section headers. Each section is a run of consecutive
 * groups sharing a location id, titled by the first group's address. Pages arrive through
 * mGroupFindCallback, which on the UI thread appends results to the last section or opens new
 * ones, adds to mGroupTotalCount and refreshes. Binding the last row while
 * automaticNextPageLoading is set asks GroupSearchNearbyInstantReq for more, offset by the current
 * count. Positions are flat across sections and are mapped by getItem, getSectionForPosition and
 * getPositionForSection, which walk the sections in order.
 */
package com.renlevik.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lordevo.theme.base.R;
import com.melrabex.chatroulette.interfaces.ITaskCallbackGroup;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.melrabex.chatroulette.request.GroupSearchNearbyInstantReq;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.TrackingInstant;
import com.velbetro.sayhi.profile.ProfileGroupInstantActivity;
import com.velbetro.sayhi.viewhelper.ViewHelperInstant;

import common.customview.MyViewHolder;
import common.utils.LocationMgrInstant;
import common.utils.Log;
import common.utils.UtilInstant;

import java.util.ArrayList;
import java.util.List;

public class InstantFindGroupAdapter extends AmazingAdapterNew implements SectionIndexer{
	private Activity mContext;
	private final Drawable mHeaderDivider;
	private LayoutInflater mInflater;
	/**
	 * Running total of groups received. It must equal the summed sizes of the lists in
	 * mGroupItems, because positions are resolved against those lists.
	 */
	private int mGroupTotalCount = 0;

	//thread access
	List<Pair<String, List<Group>>> mGroupItems = null;

	public InstantFindGroupAdapter(Activity a){
		mContext = a;
		mInflater= a.getLayoutInflater();
		mHeaderDivider = UtilInstant.getDividerDrawable(UtilInstant.getPixelsByDpi(a, 1), UtilInstant.getPixelsByDpi(a, 5), ContextCompat.getColor(a, R.color.group_item_inner_divider));
		
		setHasStableIds(true);
	}
	@Override
	public int getItemCount() {
		return mGroupTotalCount;
	}
	/**
	 * Walks the sections while accumulating start offsets. For example, with sections of sizes 3
	 * and 2, position 4 maps to index 1 of the second section. Returns null for positions past the
	 * end.
	 */
	public Group getItem(int position){
		int sectionStart = 0;
		for (int i =0; i<mGroupItems.size(); i++){
			if (position >= sectionStart && position < sectionStart+mGroupItems.get(i).second.size()){
				return mGroupItems.get(i).second.get(position-sectionStart);
			}
			sectionStart += mGroupItems.get(i).second.size();
		}
		return null;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		final ViewGroup row = (ViewGroup) holder.itemView;
		final Group g = getItem(position);
	    // Child 2 of the row holds the group views, and holder.vh is the avatar placeholder
	    // drawable set in onCreateViewHolder.
	    ViewHelperInstant.bindGroupItemInstant(mContext, (ViewGroup)row.getChildAt(2), g, position, (Drawable) holder.vh);
		// The header shows only when this position is the first one of its section.
		bindSectionHeader(row, position, getPositionForSection(getSectionForPosition(position)) == position);		
		// Reaching the last row requests the next page when automatic loading is on. The page
		// counter comes from the base class.
		if (position == getItemCount()-1 && automaticNextPageLoading) {
			onNextPageRequested(page+1);
		}
	}
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view =  mInflater.inflate(R.layout.group_list_item, parent, false);
		final ViewGroup group = (ViewGroup) view;
		final LinearLayoutCompat row = (LinearLayoutCompat) view;
		// The top divider separates sections, and bindSectionHeader switches it on or off for each
		// row.
		row.setDividerDrawable(mHeaderDivider);
		row.setShowDividers(LinearLayoutCompat.SHOW_DIVIDER_BEGINNING);
		
		ThemeInfoInstant.initGroupItem(group.getChildAt(2));
		final MyViewHolder holder = new MyViewHolder(view);
		holder.vh = ThemeInfoInstant.getAvatarLoadingDrawable(mContext);
		view.setBackgroundResource(R.drawable.bkg_lv_selected);
		ThemeInfoInstant.bindSelection(group);
		view.setOnClickListener(v -> {
			int pos = holder.getAdapterPosition();
			// A detached or rebinding holder has no position, and so no group to open.
			if (pos == RecyclerView.NO_POSITION) {
				return;
			}
			final Intent i = new Intent(mContext, ProfileGroupInstantActivity.class);
			i.putExtra("chrl.dt", getItem(pos));
			mContext.startActivity(i);
			UtilInstant._bindEnterAnimation(mContext);
		});
		return holder;
	}

	
	@Override
	protected void onNextPageRequested(int page) {
		// Passes the current item count as the offset; the page argument is not used.
		GroupSearchNearbyInstantReq.make(mContext, getItemCount(), TrackingInstant.mMyLocation, mGroupFindCallback);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids are positions, which stay stable only because pages are appended at the end.
		return position;
	}
	@Override
	protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
		TextView titleView = view.findViewById(android.R.id.text1);
		TextView distanceView = view.findViewById(android.R.id.text2);
		if (displaySectionHeader) {
			titleView.setVisibility(View.VISIBLE);
			distanceView.setVisibility(View.VISIBLE);
			((LinearLayoutCompat)view).setShowDividers(position == 0 ? LinearLayoutCompat.SHOW_DIVIDER_NONE : LinearLayoutCompat.SHOW_DIVIDER_BEGINNING);
			((ViewGroup) view).getChildAt(1).setVisibility(View.VISIBLE);
			Pair<String, List<Group>> item = mGroupItems.get(getSectionForPosition(position));
			if (item.second != null && item.second.size() != 0 ) {
				if (TrackingInstant.mMyLocation != null && !TrackingInstant.mMyLocation.isEmpty()) {
					final MyLocation groupLocation = item.second.get(0).getLocation();
					if (groupLocation != null && !groupLocation.isEmpty()) {
						titleView.setText(item.first);
						distanceView.setText(LocationMgrInstant.calculateDistanceStr(mContext, groupLocation.lat, groupLocation.lon, TrackingInstant.mMyLocation.lat, TrackingInstant.mMyLocation.lon));
					}else{
						titleView.setText(item.first);
						distanceView.setText("");
					}
				}else{
					titleView.setText(item.first);
					distanceView.setText("");
				}
			} else {
				titleView.setText(item.first);
				distanceView.setText("");
			}
		} else {
			titleView.setVisibility(View.GONE);
			distanceView.setVisibility(View.GONE);
			((LinearLayoutCompat)view).setShowDividers(LinearLayoutCompat.SHOW_DIVIDER_NONE);
			((ViewGroup) view).getChildAt(1).setVisibility(View.GONE);

		}
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView textView = (TextView) header;
		Pair<String, List<Group>> item = mGroupItems.get(getSectionForPosition(position));
		if (item.second != null && item.second.size() != 0 ) {
			if (TrackingInstant.mMyLocation != null && !TrackingInstant.mMyLocation.isEmpty()) {
				final MyLocation groupLocation = item.second.get(0).getLocation();
				if (groupLocation != null && !groupLocation.isEmpty()) {
					textView.setText(item.first+"  "+LocationMgrInstant.calculateDistanceStr(mContext, groupLocation.lat, groupLocation.lon, TrackingInstant.mMyLocation.lat, TrackingInstant.mMyLocation.lon));
				}else{
					textView.setText(item.first);
				}
			}else{
				textView.setText(item.first);
			}
		} else {
			textView.setText(item.first);
		}
	}
	

	@Override
	public int getPositionForSection(int section) {
		// Clamps an out-of-range section to the first or last one, then sums the sizes before it;
		// for example, with sizes 3 and 2, section 1 starts at position 3.
		if (section < 0) section = 0;
		if (section >= mGroupItems.size()) {
			section = mGroupItems.size() - 1;
		}
		int c = 0;
		for (int i = 0; i < mGroupItems.size(); i++) {
			if (section == i) {
				return c;
			}
			c += mGroupItems.get(i).second.size();
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		int sectionStart = 0;
		for (int i =0; i<mGroupItems.size(); i++){
			if (position >= sectionStart && position < sectionStart+mGroupItems.get(i).second.size()){
				return i;
			}
			sectionStart += mGroupItems.get(i).second.size();
		}
		return -1;
	}
	@Override
	public String[] getSections() {
		final String[] sections = new String[mGroupItems.size()];
		for (int i = 0; i < mGroupItems.size(); i++) {
			sections[i] = mGroupItems.get(i).first;
		}
		return sections;
	}
	/**
	 * Receives search results. updateList posts its work to the UI thread before touching the
	 * sections or the count.
	 */
	public final ITaskCallbackGroup mGroupFindCallback = new ITaskCallbackGroup() {
		public void update(final int code, Group group, String error) {
			// Passes only the error text to UtilInstant.makeTextShort; code and group are ignored.
			UtilInstant.makeTextShort(mContext, error);
		}
		
		public void updateList(final int code, final List<Group> result, String error) {
			mContext.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// A null or empty result refreshes the list and stops further paging.
						if (result == null) {
							notifyDataSetChanged();
							notifyNoMorePages();
							return;
						}

						if (result.size() == 0) {
							notifyDataSetChanged();
							notifyNoMorePages();
							return;
						}
						
						int startIndex = 0;
						// On the first page, the first group seeds the first section, so the loop
						// below starts at index 1.
						if (mGroupItems == null) {
							mGroupItems = new ArrayList<>();
							Group g = result.get(0);
							Pair<String, List<Group>> pair = new Pair<>(g.getAddr(), new ArrayList<>());
							pair.second.add(g);
							mGroupItems.add(pair);
							startIndex++;
						}
						// Continues the last section, and starts a new one whenever a group's
						// location id differs from the previous group's. For example, ids A, A, B,
						// A give three sections.
						Pair<String, List<Group>> pair = mGroupItems.get(mGroupItems.size() - 1);
						String locationId = pair.second.get(0).getLocationId();
						final int len = result.size();
						for (int i = startIndex; i < len; i++) {
							Group g = result.get(i);
							if (g.getLocationId().equals(locationId)) {
								pair.second.add(g);
								continue;
							}
							pair = new Pair<>(g.getAddr(), new ArrayList<>());
							pair.second.add(g);
							mGroupItems.add(pair);
							locationId = g.getLocationId();
						}
						// The count is raised before notifying, so getItemCount matches the
						// extended sections.
						mGroupTotalCount += len;
						try {
							InstantFindGroupAdapter.this.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
						nextPage();
						// A page of fewer than 15 results is treated as the last one.
						if (result.size() < 15) {
							notifyNoMorePages();
						} else {
							notifyMayHaveMorePages();
						}
					} catch (Exception e) {
						Log.e(getClass(), e);
					}
				}
			});
		}
	};
}
