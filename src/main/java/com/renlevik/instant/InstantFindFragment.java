/*
 * Shows the find list in a RecyclerView inside a pull-to-refresh layout, and loads more results on
 * a pull or on reaching the last row. The adapter and the result callback come from the activity's
 * mVPHelper in onViewStateRestored, so list data and FIND_DATA_FULL are shared with that helper.
 * Both request callbacks forward to that shared callback. The static sLastFindMoreReadTime is
 * shared by every instance and decides whether a refresh first clears the stored list.
 */
package com.renlevik.instant;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordevo.theme.base.R;
import com.melrabex.chatroulette.interfaces.ICallbackListBuddyInstant;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.melrabex.chatroulette.request.FindMoreTimeInstantReq;
import com.renlevik.adapter.InstantFindAdapter;
import com.velbetro.sayhi.MainActivityInstant;
import com.velbetro.sayhi.TrackingInstant;

import common.customview.MyDividerItemDecoration;
import common.utils.Log;

public class InstantFindFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG="FindFrag";

    private RecyclerView mListView;
    private InstantFindAdapter mFindAdapter;

    private RelativeLayout mRootView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private MainActivityInstant mContext;
    private ICallbackListBuddyInstant mCallback;
    /*
    * Time of the last pull-to-refresh; within a minute of it
    * a new refresh keeps the current list instead of clearing it.
    * */
    public static long sLastFindMoreReadTime;
    private LinearLayoutManager mLinearLayoutManager;

    public static InstantFindFragment newInstance(){
        InstantFindFragment fragment = new InstantFindFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // onCreateView has already run, so the views exist. The activity lookup happens once, and
        // a detached fragment returns before binding any adapter.
        if(mContext == null){
            MainActivityInstant main = (MainActivityInstant)getActivity();
            if(main == null){
                return;
            }
            mContext = main;
            mFindAdapter = main.mVPHelper.getFindAdapter();
            mCallback = main.mVPHelper.getFindMoreCallback();
        }

        mListView.setAdapter(mFindAdapter);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);

        mFindAdapter.notifyDataSetChanged();

    }

    private ICallbackListBuddyInstant mPullLatestCallback = (result, list) -> {
        try {
            // If the fragment is detached, getActivity() is null and the outer catch only logs it.
            // Errors inside the UI-thread block are dropped.
            getActivity().runOnUiThread(() -> {
                try {
                    // The spinner stops before the results are handed on, whatever the result
                    // code.
                    mSwipeRefreshLayout.setRefreshing(false);
                    mCallback.updateList(result, list);
                } catch (Exception e) {
                }
            });
        }catch (Exception e){
            Log.e(TAG,e);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container, final Bundle savedInstanceState) {
        mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_find, container,false);
        mSwipeRefreshLayout = mRootView.findViewById(R.id.progressbar);
        // With no stored results yet, the spinner starts at once, before any request is made here.
        if(FindMoreTimeInstantReq.getFindMoreList().size() == 0){
            mSwipeRefreshLayout.setRefreshing(true);
        }

        mSwipeRefreshLayout.setOnRefreshListener(this);
        ThemeInfoInstant.bindPullToRefresh(mSwipeRefreshLayout);

        mLineDecoration = new MyDividerItemDecoration(getActivity(), MyDividerItemDecoration.VERTICAL_LIST);

        RecyclerView list = mSwipeRefreshLayout.findViewById(android.R.id.list);
        list.addItemDecoration(mLineDecoration);
        list.setItemAnimator(null);
        list.setLayoutManager(mLinearLayoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                // An IndexOutOfBoundsException during a layout pass is dropped instead of ending
                // the app, leaving that pass unfinished.
                try {
                        super.onLayoutChildren(recycler, state);
                }catch(IndexOutOfBoundsException e){
                }
            }
        });
        mListView = list;
        ThemeInfoInstant.bindSelection(list);

        // Tracks a visible-or-hidden state from scroll distance, and starts the next page once the
        // list reaches its last row.
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public final int HIDE_THRESHOLD = 200;
            private final int TOP_DOWN_THRESHOLD = 20;
            public boolean mControlsVisible = true;
            private int mScrolledDistance = 0;

            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
                if(mListView.getLayoutManager() != mLinearLayoutManager){
                    return;
                }
                int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
                if (firstVisibleItem == 0 && lastVisibleItem == (list.getAdapter().getItemCount() - 1) && !mControlsVisible) {
                    // all items fit on screen
                    mControlsVisible = true;
                    mScrolledDistance = 0;
                }else if (!mControlsVisible && firstVisibleItem == 0 && (dy < -TOP_DOWN_THRESHOLD || mScrolledDistance < -TOP_DOWN_THRESHOLD)) {
                    // 快速回到顶部
                    mControlsVisible = true;
                    mScrolledDistance = 0;
                } else {
                    // Example: while visible, dy 120 then 100 gives 220 after adding. Only the
                    // next call sees 220 > 200, hides and resets to 0.
                    if (mScrolledDistance > HIDE_THRESHOLD && mControlsVisible) {
                        mControlsVisible = false;
                        mScrolledDistance = 0;
                    } else if (mScrolledDistance < -HIDE_THRESHOLD && !mControlsVisible) {
                        mControlsVisible = true;
                        mScrolledDistance = 0;
                    }
                }
                // Distance grows only toward a flip: down while visible, up while hidden. An
                // upward or zero move while visible resets it, and downward moves while hidden
                // leave it unchanged.
                if ((mControlsVisible && dy > 0) || (!mControlsVisible && dy < 0)) {
                    mScrolledDistance += dy;
                } else if (mControlsVisible) {
                    mScrolledDistance = 0;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView list, int newState) {
                if(mListView.getLayoutManager() != mLinearLayoutManager){
                    return;
                }
                // Runs on every scroll state change. With an empty adapter, both sides are -1 (no
                // visible position against 0 minus 1), so a load starts. mIsFindMoreLoading blocks
                // a second request until the callback clears it.
                if(mLinearLayoutManager.findLastVisibleItemPosition() >= (mFindAdapter.getItemCount() -1)
                        && !mContext.mVPHelper.FIND_DATA_FULL && !mIsFindMoreLoading){
                    mIsFindMoreLoading = true;
                    FindMoreTimeInstantReq.make(getActivity(), false, 1, TrackingInstant.mMyLocation, mPullBottomCallback);
                }
            }
        });
        return mRootView;
    }

    private MyDividerItemDecoration mLineDecoration;

    public boolean mIsFindMoreLoading = false;

    private ICallbackListBuddyInstant mPullBottomCallback = (result, list) ->{
        // Cleared before forwarding, on whatever thread the request reports on; the shared
        // callback posts its own UI work.
        mIsFindMoreLoading = false;
        mCallback.updateList(result, list);
    };

    @Override
    public void onRefresh() {
        final long now = System.currentTimeMillis();
        Activity activity = getActivity();
        // Example: sLastFindMoreReadTime starts at 0, so the first refresh always clears. A second
        // refresh 30 s after the timestamp keeps the list, and one 61 s after clears it and resets
        // FIND_DATA_FULL.
        if( now - sLastFindMoreReadTime > 60000) {
            FindMoreTimeInstantReq.clear();
            mContext.mVPHelper.FIND_DATA_FULL = false;
            FindMoreTimeInstantReq.setLastFindResultTS();
            if(mFindAdapter != null){
                activity.runOnUiThread(() -> mFindAdapter.refresh(false));
            }
        }
        mSwipeRefreshLayout.setRefreshing(true);
        // The request runs on TrackingInstant.THREAD_POOL with first argument true. The timestamp
        // takes the tap time only after make returns on that thread.
        TrackingInstant.THREAD_POOL.execute(() -> {
            Log.i(TAG, "will find more timeee!");
           FindMoreTimeInstantReq.make(activity, true, 1, TrackingInstant.mMyLocation,mPullLatestCallback);
            sLastFindMoreReadTime = now;
        });
    }

}
