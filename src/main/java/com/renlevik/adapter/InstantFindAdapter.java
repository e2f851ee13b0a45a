/*
 * Shows the shared list held by FindMoreTimeInstantReq as RecyclerView rows. Once refresh marks
 * the data fully loaded, it appends one footer row holding a button. The list is read on every
 * call, so callers change it and then call refresh. Tapping an item row opens a profile screen for
 * that entry. The footer either prompts installing the full app or calls applyTheme on the hosting
 * MainActivityInstant, a choice fixed when the footer view is created.
 */
package com.renlevik.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.lordevo.theme.base.R;
import com.melrabex.chatroulette.interfaces.ViewHolder;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.melrabex.chatroulette.request.FindMoreTimeInstantReq;
import com.melrabex.chatroulette.structs.Buddy;
import com.google.android.instantapps.InstantApps;
import com.renlevik.instant.Instant;
import com.velbetro.sayhi.MainActivityInstant;
import com.velbetro.sayhi.profile.ProfileOthersInstantActivity;
import com.velbetro.sayhi.viewhelper.ViewHelperInstant;

import common.customview.MyViewHolder;
import common.utils.Log;
import common.utils.UtilInstant;

public class InstantFindAdapter extends RecyclerView.Adapter<MyViewHolder>{
	private final static String TAG = "FindApt";
	/**
	 * When true, the last position is the footer row rather than a list entry.
	 */
	private boolean DATA_FULL = false;
	private Activity mContext;
	private LayoutInflater mInflater;
	/**
	 * Taken once at construction and passed to every item bind as the reference time.
	 */
	private long mCurrentTS;
	
	public InstantFindAdapter(Activity context){
		mContext = context;
		mInflater = context.getLayoutInflater();
		setHasStableIds(true);
		mCurrentTS = System.currentTimeMillis();
	}

	
	public void refresh(boolean fullyLoaded) {
		DATA_FULL = fullyLoaded;
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getItemCount() {
		// For example, 10 entries with data full give 11 positions, and position 10 is the footer.
		return FindMoreTimeInstantReq.getFindMoreList().size()+(DATA_FULL ? 1 : 0);
	}
	
	
	public Object getItem(int position){
		// getAdapterPosition returns RecyclerView.NO_POSITION for a detached holder.
		if (position == RecyclerView.NO_POSITION){
			return null;
		}
		return FindMoreTimeInstantReq.getFindMoreList().get(position);
	}
	
	@Override
	public long getItemId(int position) {
		if (position == RecyclerView.NO_POSITION) {
			return 0;
		}
		// The footer uses its position as its id, and list entries use the hash of their address,
		// because stable ids are enabled.
		if (DATA_FULL && position == getItemCount()-1){
			return position;
		}
		return ((Buddy)getItem(position)).getAddress().hashCode();
	}


	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		// Footer rows (type 1) need no binding, since their setup is done in onCreateViewHolder.
		if (getItemViewType(position) == 0){
			final Buddy b = FindMoreTimeInstantReq.getFindMoreList().get(position);
	        ViewHelperInstant.bindItemInstant(mContext, b, (ViewHolder)holder.vh, mCurrentTS);
		}
	}
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == 0) {
			final View view = mInflater.inflate(R.layout.sub_select_child_new, parent, false);
			ViewHolder vh = ViewHelperInstant.initItem(mContext, (ViewGroup)view, false);
			MyViewHolder mvh = new MyViewHolder(view);
			mvh.vh = vh;
			view.setBackgroundResource(R.drawable.bkg_lv_selected);
			ThemeInfoInstant.bindSelection(view);
			view.setOnClickListener(v -> {
				try {
					// Reads the holder's position at click time, so the tap follows items that
					// moved since binding.
					final Buddy u = (Buddy) getItem(mvh.getAdapterPosition());
					if (u != null) {
						final Intent i = new Intent(mContext, ProfileOthersInstantActivity.class);
						// The entry travels under the "chrl.dt" extra, and the profile screen is
						// started for a result.
						i.putExtra("chrl.dt", u);
						mContext.startActivityForResult(i, 155);
						UtilInstant._bindEnterAnimation(mContext);
					}
				} catch (Exception e) {
					Log.e(TAG, e);
				}
			});
			return mvh;
		}
		final View v = mInflater.inflate(R.layout.prompt_install_button, parent, false);
		final Button b = (Button) v;
		ThemeInfoInstant.bindAlertDialogActionButton(b);
		// Prompts when running as an instant app or when the full app is not installed. Otherwise
		// the label is replaced, and a tap calls applyTheme, which requires the context to be a
		// MainActivityInstant.
		boolean promptInstall = InstantApps.isInstantApp(mContext) || !Instant.isSayHiInstalled(mContext);
		if (!promptInstall){
			b.setText(R.string.profile_blank_field_hint);
		}
		v.setOnClickListener(v1 -> {
			if (promptInstall){
				Instant.promptInstallSayHi(mContext);
			} else {
				((MainActivityInstant)mContext).applyTheme();
			}
		});
		return new MyViewHolder(v);
	}
	@Override
	public int getItemViewType(int position) {
		// Only the final position is type 1, and only when data is full.
		if (DATA_FULL && position == getItemCount()-1) {
			return 1;
		}
		return 0;
	}

}
