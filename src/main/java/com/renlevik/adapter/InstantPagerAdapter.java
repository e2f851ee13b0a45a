/*
 * Pages between a find tab and a groups tab, and owns the find list adapter that the find requests
 * redraw. The constructor first makes sure a location exists. When TrackingInstant.mMyLocation is
 * missing or empty, it resolves one by IP into that shared static field, then either redraws a
 * non-empty list or requests the first page. Results return through mFindMoreCallback.
 * setPrimaryItem records the shown fragment and its position for the getters.
 */
package com.renlevik.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordevo.theme.base.R;
import com.melrabex.chatroulette.interfaces.ICallbackListBuddyInstant;
import com.melrabex.chatroulette.request.FindMoreTimeInstantReq;
import com.melrabex.chatroulette.structs.MyLocation;
import com.renlevik.instant.InstantFindFragment;
import com.renlevik.instant.InstantFindGroupFragment;
import com.velbetro.sayhi.MainActivityInstant;
import com.velbetro.sayhi.OptionInstant;
import com.velbetro.sayhi.TrackingInstant;

import common.utils.LocationMgrInstant;
import common.utils.Log;

import java.util.Locale;

public class InstantPagerAdapter extends FragmentStatePagerAdapter {

	private static final String TAG="InstPgrAdptr";

	private final MainActivityInstant mContext;
	private InstantFindAdapter mFindAdapter;
	private InstantFindGroupAdapter mGroupAdapter;
	private int mSelectedTab;

	public InstantPagerAdapter(final MainActivityInstant context) {
		super(context.getSupportFragmentManager());
		mContext = context;
		mFindAdapter = new InstantFindAdapter(context);
		try {
			final MyLocation my = TrackingInstant.mMyLocation;
			// A null or empty stored location starts the IP lookup; otherwise the stored one is
			// applied at once and no request is made here.
			if (my == null || my.isEmpty()) {
				LocationMgrInstant.parseLocationByIP(context, (result, response) -> {
					if(response != null) {
						if (response instanceof MyLocation) {
							// The chained assignment stores the location in the static field that
							// _findMoreTime sends, and keeps a local copy for the unit refresh.
							final MyLocation f = TrackingInstant.mMyLocation = (MyLocation) response;
							OptionInstant.refreshUnitLength(mContext, f);
							// Items already shown are only redrawn. An empty list, or a response
							// that is null or not a MyLocation, leads to a first-page request
							// instead.
							if (mFindAdapter != null && mFindAdapter.getItemCount() > 0) {
								// The lookup callback may not run on the UI thread, so the redraw
								// is posted there.
								context.runOnUiThread(() -> {
									try {
										mFindAdapter.notifyDataSetChanged();
									}catch (Exception e){
										e.printStackTrace();
									}
								});
							} else {
								_findMoreTime();
							}
						} else {
							_findMoreTime();
						}
					}else{
						_findMoreTime();
					}
				});
			}else{
				OptionInstant.refreshUnitLength(context, my);
			}
		}catch (Exception e){
			Log.e(TAG, e);
		}
	}

	/**
	 * Result 0 and result 19235 (no network) both redraw the list and stop the spinner. Any other
	 * code leaves the spinner running.
	 */
	private final ICallbackListBuddyInstant mFindMoreCallback = (result, list) -> {
		try {
			InstantPagerAdapter.this.mContext.runOnUiThread(() -> {
				try {
					if (result == 0) {
						refreshFindList();
					} else if (result == 19235) {
						InstantPagerAdapter.this.mContext.runOnUiThread(() -> {
							try {
								mFindAdapter.notifyDataSetChanged();
								final SwipeRefreshLayout bar = InstantPagerAdapter.this.mContext.findViewById(R.id.progressbar);
								bar.setRefreshing(false);
							} catch (Exception e) {
								Log.e(TAG, e);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
		}catch (Exception e){
			Log.e(TAG, e);
		}
	};

	public void refreshFindList() {
		mContext.runOnUiThread(() -> {
			try {
				mFindAdapter.notifyDataSetChanged();
				final SwipeRefreshLayout bar = mContext.findViewById(R.id.progressbar);
				bar.setRefreshing(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}



	public int getSelectedTab(){
		return mSelectedTab;
	}
	private void _findMoreTime() {
		// Requests page 1 for TrackingInstant.mMyLocation, which can still be null or empty when
		// the IP lookup gave nothing usable; results go to mFindMoreCallback.
		FindMoreTimeInstantReq.make(mContext,false, 1, TrackingInstant.mMyLocation, mFindMoreCallback);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case MainActivityInstant.TAB_FIND:
				return InstantFindFragment.newInstance();
			case MainActivityInstant.TAB_GROUPS:
				return InstantFindGroupFragment.newInstance();
		}
		// Only the two tab constants map to fragments, and getCount limits the pager to two
		// positions.
		return null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		final Locale l = Locale.getDefault();
		switch (position) {
			case MainActivityInstant.TAB_FIND:
				return mContext.getString(R.string.tab_find).toUpperCase(l);
			case MainActivityInstant.TAB_GROUPS:
				return mContext.getString(R.string.sub_tab_group).toUpperCase(l);
		}
		return "";
	}

	private Fragment mCurrentFragment;

	public Fragment getCurrentFragment(){
		return mCurrentFragment;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The fields change only when the primary fragment or its position differs, so repeated
		// calls for the same page leave them as they are.
		if(getCurrentFragment() != object || mSelectedTab != position){
			mCurrentFragment = (Fragment)object;
			mSelectedTab = position;
		}
		super.setPrimaryItem(container, position, object);
	}

	public InstantFindAdapter getFindAdapter(){
		return mFindAdapter;
	}

	public ICallbackListBuddyInstant getFindMoreCallback(){
		return mFindMoreCallback;
	}

	public InstantFindGroupAdapter getFindGroupAdapter(){
		// Created on the first call and reused by every later one.
		if(mGroupAdapter == null){
			mGroupAdapter = new InstantFindGroupAdapter(mContext);
		}
		return mGroupAdapter;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
