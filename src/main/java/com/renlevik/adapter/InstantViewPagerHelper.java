/*
 * Sets up the main screen's two-tab ViewPager2 and TabLayout, and owns the find list adapter plus
 * the FIND_DATA_FULL flag that stops further page requests. The constructor first makes sure a
 * location exists by resolving one by IP into the static TrackingInstant.mMyLocation. It then
 * redraws the list or requests the first page. Next it installs the pager adapter and tab titles.
 * Find results reach mFindMoreCallback, which refreshes the adapter and the find fragment's
 * spinner through refreshFindList.
 */
package com.renlevik.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.lordevo.theme.base.R;
import com.melrabex.chatroulette.interfaces.ICallbackListBuddyInstant;
import com.melrabex.chatroulette.request.FindMoreTimeInstantReq;
import com.melrabex.chatroulette.structs.MyLocation;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.renlevik.instant.InstantFindFragment;
import com.renlevik.instant.InstantFindGroupFragment;
import com.velbetro.sayhi.MainActivityInstant;
import com.velbetro.sayhi.OptionInstant;
import com.velbetro.sayhi.TrackingInstant;

import common.customview.SlidingTabStrip;
import common.utils.LocationMgrInstant;
import common.utils.Log;
import common.utils.UtilInstant;

import java.util.Locale;

public class InstantViewPagerHelper {

	private static final String TAG="InstPgrHpr";

	private final MainActivityInstant mContext;
	private InstantFindAdapter mFindAdapter;
	private InstantFindGroupAdapter mGroupAdapter;
	/**
	 * Set by mFindMoreCallback, read by the find fragment before it loads another page, and
	 * cleared by that fragment's pull-to-refresh; refreshFindList passes it to the adapter.
	 */
	public boolean FIND_DATA_FULL;

	public InstantViewPagerHelper(final MainActivityInstant context) {
		FIND_DATA_FULL = false;
		mContext = context;
		mFindAdapter = new InstantFindAdapter(context);
		try {
			final MyLocation my = TrackingInstant.mMyLocation;
			if (my == null || my.isEmpty()) {
				LocationMgrInstant.parseLocationByIP(context, (result, response) -> {
					if(response != null) {
						if (response instanceof MyLocation) {
							final MyLocation f = TrackingInstant.mMyLocation = (MyLocation) response;
							OptionInstant.refreshUnitLength(mContext, f);
							// A filled adapter is only redrawn on the UI thread. An empty one, or
							// a null or non-MyLocation response, leads to a first-page request.
							if (mFindAdapter != null && mFindAdapter.getItemCount() > 0) {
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

		final ViewPager2 viewPager = context.findViewById(R.id.viewpager);
		viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
		viewPager.setAdapter(new InstantViewPagerAdapter(context));
		final TabLayout tabLayout = context.findViewById(R.id.tab_layout);
		// Night mode switches the indicator and the unselected tab text to one fixed colour; the
		// selected text colour is the same in both modes.
		boolean isNight = UtilInstant.isNightMode(context.getResources().getConfiguration());
		tabLayout.setSelectedTabIndicatorColor(isNight ? 0xffd3d3d3 : SlidingTabStrip.DEFAULT_SELECTED_INDICATOR_COLOR);
		tabLayout.setTabTextColors(isNight? 0xffd3d3d3 : 0xfff5f5f5 , 0xffffffff);

		// Titles are upper-cased in the default locale. A position other than the two tab
		// constants is left without text.
		new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {
			final Locale l = Locale.getDefault();
			switch (position) {
				case MainActivityInstant.TAB_FIND:
					tab.setText(mContext.getString(R.string.tab_find).toUpperCase(l));
					break;
				case MainActivityInstant.TAB_GROUPS:
					tab.setText(mContext.getString(R.string.sub_tab_group).toUpperCase(l));
					break;
			}
		}).attach();
	}

	private void refreshFindList() {
		mContext.runOnUiThread(() -> {
			try {
				mFindAdapter.refresh(FIND_DATA_FULL);
				// The spinner sits inside each InstantFindFragment's own view, so every such
				// fragment attached to the activity is searched rather than the activity layout.
				for (Fragment f : mContext.getSupportFragmentManager().getFragments()) {
					if (f instanceof InstantFindFragment) {
						final SwipeRefreshLayout bar = f.getView().findViewById(R.id.progressbar);
						bar.setRefreshing(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Instance field initialisers run before the constructor body, so mFindMoreCallback, though
	 * declared further down, is already set when the location lookup calls this.
	 */
	private void _findMoreTime() {
		FindMoreTimeInstantReq.make(mContext, false, 1, TrackingInstant.mMyLocation, mFindMoreCallback);
	}

	public InstantFindAdapter getFindAdapter(){
		return mFindAdapter;
	}

	public ICallbackListBuddyInstant getFindMoreCallback(){
		return mFindMoreCallback;
	}

	public InstantFindGroupAdapter getFindGroupAdapter(){
		if(mGroupAdapter == null){
			mGroupAdapter = new InstantFindGroupAdapter(mContext);
		}
		return mGroupAdapter;
	}

	/**
	 * Result 0 with an empty list marks the data as full before refreshing. A null or non-empty
	 * list leaves the flag unchanged. Result 19235 (no network) only refreshes.
	 */
	private final ICallbackListBuddyInstant mFindMoreCallback = (result, list) -> {
		try {
			InstantViewPagerHelper.this.mContext.runOnUiThread(() -> {
				try {
					if (result == 0) {
						// Example: result 0 with a list of size 0 sets the flag, so the fragment's
						// scroll listener asks for no more pages until a pull-to-refresh clears
						// it.
						if(list != null && list.size() == 0){
							FIND_DATA_FULL = true;
						}
						refreshFindList();
					} else if (result == 19235) {
						refreshFindList();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
		}catch (Exception e){
			Log.e(TAG, e);
		}
	};

	public static class InstantViewPagerAdapter extends FragmentStateAdapter{

		public InstantViewPagerAdapter(FragmentActivity fragmentActivity) {
			super(fragmentActivity);
		}

		@Override
		public Fragment createFragment(int position) {
			switch (position) {
				case MainActivityInstant.TAB_FIND:
					return InstantFindFragment.newInstance();
				case MainActivityInstant.TAB_GROUPS:
					return InstantFindGroupFragment.newInstance();
			}
			return null;
		}

		@Override
		public int getItemCount() {
			return 2;
		}
	}

}
