package com.velbetro.sayhi.profile;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lordevo.theme.base.R;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.melrabex.chatroulette.request.FindMoreTimeInstantReq;
import com.melrabex.chatroulette.request.GroupGetProfileInstantReq;
import com.melrabex.chatroulette.structs.Group;
import com.renlevik.instant.Instant;

import common.utils.Log;
import common.utils.UtilInstant;

import org.json.JSONObject;

/**
 * The group screen opened from a group row. The Group passed as "chrl.dt" is shown at once, then
 * replaced by the server's copy; a failed request keeps the row's copy on screen.
 */
public final class ProfileGroupInstantActivity extends AppCompatActivity
		implements View.OnClickListener {
	private static final String TAG = "PflGroupAct";

	private Group mGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View view = getLayoutInflater().inflate(R.layout.profile_group_instant, null);
		setContentView(view);
		ThemeInfoInstant.initToolbar(this, view, true, false);

		mGroup = getIntent().getParcelableExtra("chrl.dt");
		_bindView();

		findViewById(R.id.bt_group_join).setOnClickListener(this);

		// The listener gets the raw "d" object on a pool thread (or at once, without a network).
		GroupGetProfileInstantReq.make(this, mGroup.getGroupId(), (result, o) -> {
			if (result != 0) {
				return;
			}
			try {
				final Group group = Group.createFromJSON((JSONObject) o);
				runOnUiThread(() -> {
					mGroup = group;
					_bindView();
				});
			} catch (Exception e) {
				Log.e(TAG, e);
			}
		});
	}

	private void _bindView() {
		final Group g = mGroup;
		setTitle(g.getName());
		g.fillAvatar(this, (ImageView) findViewById(R.id.iv_avatar), 2,
				ThemeInfoInstant.getAvatarLoadingDrawable(this));
		((TextView) findViewById(R.id.tv_group_name)).setText(g.getName());
		// Members over limit on the owner's gender colour, as the group rows show it.
		TextView members = (TextView) findViewById(R.id.tv_group_members);
		members.setText(g.getGroupMemberCount() + "/" + g.getPeopleLimit());
		members.setBackground(ThemeInfoInstant.getDrawable(this, g.getOwnerGender() == 0
				? R.drawable.profile_gender_corner_male
				: R.drawable.profile_gender_corner_female));
		((TextView) findViewById(R.id.tv_group_place)).setText(g.getAddr());
		((TextView) findViewById(R.id.tv_group_description)).setText(g.getDescription());
	}

	/** Like the profile's buttons: nothing happens while LAST_UPDATE_VERSION_CODE is below 607. */
	@Override
	public void onClick(View v) {
		if (FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE < 607) return;
		Instant.promptInstallSayHi(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Closes like the profile screen: the exit slide is mirrored for RTL layouts.
		if (item.getItemId() == android.R.id.home) {
			finishAfterTransition();
			UtilInstant._bindExitAnimation(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
