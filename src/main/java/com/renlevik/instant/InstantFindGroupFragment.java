/*
 * Shows the nearby-group list in a RecyclerView held inside a SwipeRefreshLayout. onCreateView
 * builds the views, divider, layout manager and a scroll listener. onViewStateRestored then takes
 * the host MainActivityInstant and the group adapter owned by its mVPHelper, attaches that adapter
 * and calls setSelectedSubTab. That method refreshes the list. If the adapter holds no rows it
 * starts a GroupSearchNearbyInstantReq with the stored location and the adapter's
 * mGroupFindCallback; otherwise it scrolls back to the top.
 */
package com.renlevik.instant;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordevo.theme.base.R;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.melrabex.chatroulette.request.GroupSearchNearbyInstantReq;
import com.renlevik.adapter.InstantFindGroupAdapter;
import com.velbetro.sayhi.MainActivityInstant;
import com.velbetro.sayhi.TrackingInstant;

import common.customview.MyDividerItemDecoration;

public class InstantFindGroupFragment extends Fragment implements
    SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "GrpFrg";

    /**
     * Attaches an empty argument Bundle; nothing in this fragment reads arguments.
     */
    public static InstantFindGroupFragment newInstance() {
        InstantFindGroupFragment fragment = new InstantFindGroupFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The activity and adapter are looked up only once per fragment instance, and later
        // restores reuse them. If the fragment is detached, getActivity returns null and the
        // method returns before touching the list.
        if (mContext == null) {
            MainActivityInstant context = (MainActivityInstant)getActivity();
            if (context == null){
                return;
            }
            mContext = context;
            mFindAdapter = context.mVPHelper.getFindGroupAdapter();
        }
        // mListView is already assigned here, because onCreateView builds the view hierarchy
        // before its state is restored.
        mListView.setAdapter(mFindAdapter);
        setSelectedSubTab();
    }

    public void setSelectedSubTab() {

        // The adapter is compared by identity. After onViewStateRestored it has just been
        // attached, so this block is skipped. The block only runs when another adapter, or none,
        // is on the list; it then reattaches the layout manager, fades the refresh layout in and
        // adds a divider before restoring the adapter.
        if (mListView.getAdapter() != mFindAdapter) {
            mListView.setLayoutManager(mLinearLayoutManager);
            mSwipeRefreshLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            mListView.addItemDecoration(mLineDecoration);
            mListView.setAdapter(mFindAdapter);
        }
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mFindAdapter.notifyDataSetChanged();
        final int currentAdapterCount = mFindAdapter.getItemCount();
        // An empty adapter starts a search and passes the count, which is always 0 on this path. A
        // filled adapter keeps its rows and only jumps to the first item.
        if (currentAdapterCount == 0) {
            GroupSearchNearbyInstantReq.make(getActivity(), currentAdapterCount, TrackingInstant.mMyLocation,
                    mFindAdapter.mGroupFindCallback);
        } else {
            mListView.scrollToPosition(0);
        }
    }

    /**
     * Host activity, cached on the first restore; its mVPHelper supplies mFindAdapter.
     */
    private MainActivityInstant mContext;

    private RelativeLayout mRootView;

    private RecyclerView mListView;
    private MyDividerItemDecoration mLineDecoration;
    private LinearLayoutManager mLinearLayoutManager;
    private InstantFindGroupAdapter mFindAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (RelativeLayout) inflater.inflate(R.layout.fragment_find, container, false);
        mSwipeRefreshLayout = mRootView.findViewById(R.id.progressbar);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        ThemeInfoInstant.bindPullToRefresh(mSwipeRefreshLayout);

        mLineDecoration = new MyDividerItemDecoration(getActivity(), MyDividerItemDecoration.VERTICAL_LIST);
        // The list is looked up inside the refresh layout under the platform list id.
        RecyclerView listView = mSwipeRefreshLayout.findViewById(android.R.id.list);
        listView.addItemDecoration(mLineDecoration);
        // With a null item animator, adapter updates redraw rows without change animations.
        listView.setItemAnimator(null);

        mLinearLayoutManager = new LinearLayoutManager(getActivity()) {

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {

                // An IndexOutOfBoundsException thrown while laying out children is swallowed, so
                // that layout pass ends early instead of crashing the app.
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException ignored) {


                }
            }


        };
        listView.setLayoutManager(mLinearLayoutManager);

        mListView = listView;
        ThemeInfoInstant.bindSelection(listView);
        // Tracks whether controls count as visible from the accumulated vertical scroll in pixels.
        // While visible, downward deltas add up and any upward delta resets the sum to 0. While
        // hidden, only upward deltas add up. For example, when visible, dy 150 and then 60 give a
        // sum of 210, and the next call flips to hidden and resets the sum. Any of three cases
        // flips back to visible: the whole list fits on screen, position 0 is shown with dy or the
        // sum below -20, or the sum falls below -200.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public final int HIDE_THRESHOLD = 200;
            private final int TOP_DOWN_THRESHOLD = 20;
            public boolean mControlsVisible = true;
            private int mScrolledDistance = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Skips tracking if another layout manager has replaced this one, because the
                // positions below are read from mLinearLayoutManager.
                if (mListView.getLayoutManager() != mLinearLayoutManager) {
                    return;
                }
                int first = mLinearLayoutManager.findFirstVisibleItemPosition();
                int last = mLinearLayoutManager.findLastVisibleItemPosition();
                if (first == 0 && last == (recyclerView.getAdapter().getItemCount() - 1) && !mControlsVisible) {
                    mControlsVisible = true;
                    mScrolledDistance = 0;
                } else if (!mControlsVisible && first == 0 && (dy < -TOP_DOWN_THRESHOLD || mScrolledDistance < -TOP_DOWN_THRESHOLD)) {
                    mControlsVisible = true;
                    mScrolledDistance = 0;
                } else if (mScrolledDistance > HIDE_THRESHOLD && mControlsVisible) {
                    mControlsVisible = false;
                    mScrolledDistance = 0;
                } else if (mScrolledDistance < -HIDE_THRESHOLD && !mControlsVisible) {
                    mControlsVisible = true;
                    mScrolledDistance = 0;
                }

                if (mControlsVisible) {
                    if (dy > 0) {
                        mScrolledDistance += dy;
                    } else {
                        mScrolledDistance = 0;
                    }
                } else if (dy < 0) {
                    mScrolledDistance += dy;
                }
            }
        });

        return mRootView;
    }

    @Override
    public void onRefresh() {
        // Pulling to refresh only hides the spinner straight away; no request is made here.
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
