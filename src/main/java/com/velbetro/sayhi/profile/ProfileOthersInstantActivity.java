/*
 * Shows another user's public profile, reached either from a deep link that carries a user number
 * or from an Intent extra holding a Buddy or an OthersProfile. onCreate adjusts the window and
 * layout, then hands the data to the Parcelable overload of _bindView. That overload first fills
 * the header from a Buddy through the Activity overload, then fills the detail rows from an
 * OthersProfile through the third overload. When only a Buddy is at hand, the full profile is
 * fetched first. The Activity overload must run before the OthersProfile one, because it caches
 * the views and the ProfileViewHolder the later one reads. A receiver registered between onStart
 * and onStop refreshes the avatar and photo strip on broadcasts, and most taps only prompt the
 * user to install the full app.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lordevo.theme.base.R;
import com.melrabex.chatroulette.interfaces.ProfileViewHolder;
import com.melrabex.chatroulette.plugin.ThemeInfoInstant;
import com.melrabex.chatroulette.request.FindMoreTimeInstantReq;
import com.melrabex.chatroulette.request.GetOthersProfileInstantReq;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;
import com.melrabex.chatroulette.structs.OthersProfile;
import com.renlevik.instant.Instant;
import com.velbetro.sayhi.Config;
import com.velbetro.sayhi.CrossingInstant;
import com.velbetro.sayhi.ProtocolInstant;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.TrackingInstant;
import com.velbetro.sayhi.viewhelper.ViewHelperInstant;

import common.customview.LoopTransitionDrawable;
import common.customview.MyBackgroundDrawable;
import common.customview.RoundDrawable;
import common.utils.LocationMgrInstant;
import common.utils.Log;
import common.utils.UtilInstant;

import java.util.List;
import java.util.Locale;

/**
 * Activity with swipe-to-close behaviour that also acts as the click listener for every tappable
 * view it binds; onClick tells them apart by view id.
 */
public final class ProfileOthersInstantActivity extends SwipeActionBarActivity
		implements View.OnClickListener {
	private static final String TAG = "PflOthersAct";

	private Buddy mBuddy;
	private TextView mRealName;
	private TextView mLocation;

	private ImageView mAvatar;
	private ImageView mBackgroundView;

	/**
	 * Static, so it outlives each instance and is shared by all of them. It holds the background
	 * link last returned by CrossingInstant.fillImageBkg, lets the next screen tell initToolbar
	 * whether a background image exists, and lets a repeated bind skip reloading the same
	 * background.
	 */
	private static String mLastBackgroundHttpLink = "";

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns the user number taken from the last path segment of a matching data URI, or null
	 * when there is no intent, no data, no matching host pattern or an invalid number. For a URI
	 * ending in /p/12345/, the trailing slash is dropped and "12345" is returned if
	 * UtilInstant.isValidHiNo accepts it.
	 */
	private String _handleDeepLink(Intent intent) {
		if (intent == null) {
			return null;
		}
		try {
			Uri uri = intent.getData();
			if (uri != null && uri.toString().length() > 0) {
				String link = uri.toString();
				// Either of the two host patterns is accepted, matched as substrings anywhere in
				// the link.
				if (link.indexOf("app-one.example/p") != -1
						|| link.indexOf("app-two.example/p") != -1) {
					// Without trimming, a trailing slash would make the last segment empty and the
					// validity check would reject it.
					if (link.endsWith("/")) {
						link = link.substring(0, link.length() - 1);
					}
					int end = link.lastIndexOf("/");
					String hiNo = link.substring(end + 1);

					if (UtilInstant.isValidHiNo(hiNo)) {
						return hiNo;
					}
				}
			}
		} catch (Exception e) {
			// Any parsing failure is logged and treated as no deep link, so onCreate falls through
			// to the Intent extra.
			Log.e(TAG, "ERROR in _handleStatusIntent!!!", e);
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// The translucent-status flag is cleared before setStatusBarTranslucent, so the helper
		// sets the status bar style from a known state.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		UtilInstant.setStatusBarTranslucent(this);
		final View view = getLayoutInflater().inflate(R.layout.profile_others_new, null);
		setContentView(view);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final View toolbar = findViewById(R.id.toolbar);
			// The toolbar sits under the translucent status bar, so its top padding is raised by
			// the status bar height to keep its items visible.
			toolbar.setPadding(
					toolbar.getPaddingLeft(),
					UtilInstant.getStatusBarHeight(this),
					toolbar.getPaddingRight(),
					toolbar.getPaddingBottom());

			final ScrollView layout_scroll = view.findViewById(R.id.layout_scroll);
			final ViewGroup parent = (ViewGroup) layout_scroll.getParent();
			final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
			// The scroll area's parent is pulled 80dp up under the toolbar, and the first child
			// inside the scroll content is padded 60dp, so the content starts just below the
			// toolbar while the background shows behind it.
			params.topMargin = -UtilInstant.getPixelsByDpi(this, 80);

			final ViewGroup vg = (ViewGroup) layout_scroll.getChildAt(0);
			final View firstChild = vg.getChildAt(0);
			firstChild.setPadding(
					firstChild.getPaddingLeft(),
					UtilInstant.getPixelsByDpi(this, 60),
					firstChild.getPaddingRight(),
					firstChild.getPaddingBottom());
		}

		// The last argument tells initToolbar whether a background image link is remembered from
		// an earlier bind.
		ThemeInfoInstant.initToolbar(this, view, true, mLastBackgroundHttpLink != null && mLastBackgroundHttpLink.length() > 0);

		// A deep link takes priority; the Intent extra is read only when no valid user number was
		// found.
		final String deepLinkHiNo = _handleDeepLink(intent);
		if (deepLinkHiNo != null) {
			// Status 0 means success. The callback may arrive off the main thread, so binding is
			// posted with runOnUiThread, and any failure is only logged, leaving the screen
			// unbound.
			GetOthersProfileInstantReq.make(this, deepLinkHiNo, (sc, resultObject) -> {
				if (sc == 0) {
					runOnUiThread(() -> {
						try {
							_bindView((Parcelable) resultObject);
							_refreshPhotoListView();

							_startDeepLink();
						} catch (Exception e) {
							Log.e(TAG, e);
						}
					});
				}
			});
		} else if (intent.hasExtra("chrl.dt")) {
			// The "chrl.dt" extra may hold a Buddy or an OthersProfile. A link without a valid
			// hiNo carries neither, and the layout stays unbound.
			_bindView((Parcelable) intent.getParcelableExtra("chrl.dt"));
		}

	}

	/**
	 * Entry point for binding. A Buddy gets an immediate header bind, then the full profile is
	 * requested. Any other Parcelable is cast to OthersProfile, so anything else would throw
	 * ClassCastException here.
	 */
	private void _bindView(Parcelable p) {
		if (p instanceof Buddy) {
			mBuddy = (Buddy) p;
			_bindView(this);
			// The request is keyed by the Buddy's address, and the reply is bound only after this
			// check passes.
			GetOthersProfileInstantReq.make(this, mBuddy.getAddress(), (sc, resultObject) -> {
				if (sc == 0) {
					runOnUiThread(() -> {
						try {
							OthersProfile profile = (OthersProfile) resultObject;
							// The reply is ignored unless its number still equals mBuddy's
							// address, because mBuddy can be replaced by a status broadcast before
							// the reply arrives.
							if (profile.getHiNo().equals(mBuddy.getAddress())) {
								_bindView(profile);
								_refreshPhotoListView();
								_startDeepLink();
							}
						} catch (Exception e) {
							Log.e(TAG, e);
						}
					});
				}
			});

		} else {
			// A Buddy is built from the profile's summary fields so the header bind, which reads
			// only mBuddy, can run before the detailed bind.
			OthersProfile profile = (OthersProfile) p;
			// 先顯示一些簡單信息,基本上可以讓用戶窺知對方
			mBuddy = new Buddy(profile.getHiNo(), profile.getDisplayName(this), profile.getGender());
			mBuddy.setIconLink(profile.getIconLink());
			mBuddy.setUserType(profile.getUserType());
			mBuddy.setLastSeen(profile.getLastSeen());
			mBuddy.setFever(profile.getFever());
			mBuddy.setScoreWithAppendingFields(profile.getScoreWithAppendingFields());
			mBuddy.setPoints(profile.getPointsLeft());
			mBuddy.setNearNoti(profile.mNearNoti);
			mBuddy.setLocation(profile.getLocation());
			_bindView(this);
			// 然後再取得詳細信息來顯示
			_bindView(profile);
		}
		// The photo strip is refreshed again after binding; for a Buddy it also runs once more
		// when the fetched profile arrives.
		_refreshPhotoListView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is registered only while started and is unregistered in onStop, so
		// broadcasts are never handled while the activity is stopped.
		registerReceiver(mReceiver, mFilter);
		_startDeepLink();
	}

	@Override
	protected void onStop() {
		_stopDeepLink();
		super.onStop();
		unregisterReceiver(mReceiver);
	}


	/**
	 * Requires mBuddy to be set and a support action bar; a banned account shows the banned string
	 * rather than the alias or name.
	 */
	public void refreshActionBarTitle() {
		ActionBar actionBar = getSupportActionBar();
		if (mBuddy.isBanned()) {
			actionBar.setTitle(R.string.account_banned);
		} else {
			CharSequence name = mBuddy.getAliasOrName(this);
			actionBar.setTitle(name);
		}
	}

	private ScrollView mScrollView;

	/**
	 * Caches the header and section views in fields, and stores a ProfileViewHolder as
	 * mScrollView's tag. Both are read later by the OthersProfile overload, so this must run
	 * first.
	 */
	private void _bindView(Activity activity) {
		final Buddy buddy = mBuddy;
		mBackgroundView = findViewById(R.id.iv_bkg);
		mRealName = findViewById(R.id.tv_display_name);
		if (buddy.isBanned()) {
			mRealName.setText(R.string.account_banned);
		} else {
			mRealName.setText(buddy.getDisplayName());
		}

		if (buddy.isVIP()) {
			TextView tvVIP = findViewById(R.id.tv_vip);
			Resources res = activity.getResources();
			// VIP type 2 gets an animated looping transition drawable that is started here; any
			// other VIP type gets the static diamond background.
			if (Buddy.getVIPType(buddy.getUserType()) == 2) {
				LoopTransitionDrawable td = Buddy.getSuperVIPDrawableLong(activity);
				tvVIP.setBackgroundDrawable(td);
				td.startTransition();
			} else {
				tvVIP.setBackgroundDrawable(res.getDrawable(R.drawable.vip_diamond_normal_long));
			}
			tvVIP.setText(Buddy.getVIPLevel(buddy.getUserType(), buddy.getNearNoti()));
		}

		TextView tvGender = findViewById(R.id.tv_gender_age);
		// Gender 0 gets the profile_gender_male drawables and every other value gets the female
		// ones; the age text replaces the label only when a non-empty age string exists.
		if (buddy.getGender() == 0) {
			UtilInstant.setSCompoundDrawablesWithIntrinsicBounds(tvGender,
					ThemeInfoInstant.getDrawable(this, R.drawable.profile_gender_male),
					null,
					null,
					null);

			tvGender.setBackgroundDrawable(ThemeInfoInstant.getDrawable(this, R.drawable.profile_gender_corner_male));
		} else {
			UtilInstant.setSCompoundDrawablesWithIntrinsicBounds(tvGender,
					ThemeInfoInstant.getDrawable(this, R.drawable.profile_gender_female),
					null,
					null,
					null);
			tvGender.setBackgroundDrawable(ThemeInfoInstant.getDrawable(this, R.drawable.profile_gender_corner_female));
		}

		String ageStr = buddy.getAgeStr();
		if (ageStr != null && ageStr.length() > 0) {
			tvGender.setText(ageStr);
		}
		ThemeInfoInstant.bindListGenderTextColor(tvGender);

		refreshActionBarTitle();

		mLocation = findViewById(R.id.tv_location);

		mPhotoLayout = findViewById(R.id.layout_photo_list);

		// 將上次上網時間毫秒時間轉換為文字提示
		String last_seen = Buddy.getLastSeenString(
				this,
				buddy.getLastSeen(),
				System.currentTimeMillis(),
				buddy.isInvisible());

		// Distance is computed only when both the buddy's location and this device's tracked
		// location exist and the buddy's location is not empty; otherwise only the last-seen text
		// is shown.
		String distance = "";
		MyLocation loc = buddy.getLocation();
		MyLocation mine = TrackingInstant.mMyLocation;
		if (loc != null && mine != null && !loc.isEmpty()) {
			distance = LocationMgrInstant.calculateDistanceStr(this, loc.lat, loc.lon,
				mine.lat, mine.lon);
		}

		// With a distance, both parts are joined through the dot_split string resource, distance
		// first.
		if (distance.length() == 0) {
			mLocation.setText(last_seen);
		} else {
			mLocation.setText(getString(R.string.dot_split, distance, last_seen));
		}

		// mAvatar is assigned here, so the broadcast receiver's null check guards against a status
		// update that arrives before the first bind.
		mAvatar = findViewById(R.id.iv_avatar);
		_refreshAvatar();
		mAvatar.setOnClickListener(this);
		mVoiceShow = findViewById(R.id.tv_voice_show);

		TextView tvStatus = findViewById(R.id.tv_status);

		ThemeInfoInstant.bindNameAndStatus(mRealName, tvStatus);

		ViewHelperInstant.bindProfileAvatarRoundBkg(
				this,
				mAvatar
		);

		ImageView ivRoyalLevel = findViewById(R.id.iv_royal);

		Drawable drawable = mBuddy.getFeverRichRoyalPhoneDrawable(this,
				TrackingInstant.getServerTS());
		ivRoyalLevel.setImageDrawable(drawable);


		TextView tvVerifyStatus = findViewById(R.id.tv_verify_status);
		if (buddy.isVerified()) {
			tvVerifyStatus.setVisibility(View.VISIBLE);
		}

		mScrollView = findViewById(R.id.layout_scroll);
		ThemeInfoInstant.bindProfileOthersScrollView(mScrollView, new int[]{
				R.id.splitter_0,
				R.id.splitter_1,
				R.id.splitter_2,
				R.id.splitter_3
		});

		// The id row shows the raw address, the same value used to match profile replies and
		// broadcasts.
		TextView idView = mScrollView.findViewById(R.id.tv_id);
		idView.setText(mBuddy.getAddress());

		// 這個用來避免頻繁做findViewById
		ProfileViewHolder holder = new ProfileViewHolder();
		holder.tvInterestIn = mScrollView.findViewById(R.id.tv_interest_in);
		holder.tvGiftsReceived = mScrollView.findViewById(R.id.tv_gifts_received);

		holder.tvAge = mScrollView.findViewById(R.id.tv_age);
		holder.tvAstro = mScrollView.findViewById(R.id.tv_astro);
		holder.tvIntroduction = mScrollView.findViewById(R.id.tv_introduction);
		holder.tvHeight = mScrollView.findViewById(R.id.tv_height);
		holder.tvBodyType = mScrollView.findViewById(R.id.tv_body_type);
		holder.tvEthnicity = mScrollView.findViewById(R.id.tv_ethnicity);
		holder.tvBlood = mScrollView.findViewById(R.id.tv_blood);
		holder.tvHairColor = mScrollView.findViewById(R.id.tv_hair);
		holder.tvEyeColor = mScrollView.findViewById(R.id.tv_eye);

		holder.tvPersonality = mScrollView.findViewById(R.id.tv_personality);
		holder.tvSmoking = mScrollView.findViewById(R.id.tv_smoking);
		holder.tvDrinking = mScrollView.findViewById(R.id.tv_drinking);
		holder.tvFashion = mScrollView.findViewById(R.id.tv_fashion);
		holder.tvDiet = mScrollView.findViewById(R.id.tv_diet);
		holder.tvHobby = mScrollView.findViewById(R.id.tv_hobby);

		holder.tvMarital = mScrollView.findViewById(R.id.tv_marital);
		holder.tvChildren = mScrollView.findViewById(R.id.tv_children);

		holder.tvAnnal = mScrollView.findViewById(R.id.tv_annal);
		holder.tvOccupation = mScrollView.findViewById(R.id.tv_occupation);
		holder.tvSchool = mScrollView.findViewById(R.id.tv_school);
		holder.tvCompany = mScrollView.findViewById(R.id.tv_company);
		holder.tvAcademic = mScrollView.findViewById(R.id.tv_academic);
		holder.tvResidence = mScrollView.findViewById(R.id.tv_residence);

		// The holder stored as the tag is the only link between this method and the OthersProfile
		// overload, which casts the tag back.
		mScrollView.setTag(holder);
		// Numbers accepted by isSupportHiNo get the compact status format, and all others get the
		// full format; the OthersProfile overload repeats the same choice.
		if (UtilInstant.isSupportHiNo(mBuddy.getAddress())) {
			String status = ProtocolInstant.generateStatusShownCompact(activity,
				mBuddy.getStrCustomStatus());
			tvStatus.setText(status);
		} else {
			String status = ProtocolInstant.generateStatusShown(activity,
				mBuddy.getStrCustomStatus());
			tvStatus.setText(status);
		}
		View startChatButton = findViewById(R.id.bt_start_chat);


		// The start-chat button is hidden for banned or removed accounts and whenever the last
		// update version code is below 607, the same threshold that disables every tap in onClick.
		if (mBuddy.isBanned() || mBuddy.isAccountRemoved() ||
				FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE < 607) {
			startChatButton.setVisibility(View.GONE);
		} else {
			ThemeInfoInstant.bindProfileBottom(startChatButton);
			startChatButton.setOnClickListener(this);
			CrossingInstant.startProfileBottomAnimation(this, findViewById(R.id.profile_bottom), true);
		}

		View facebookButton, twitterButton;

		ViewGroup layout_social_binding = findViewById(R.id.layout_social_binding);
		facebookButton = layout_social_binding.findViewById(R.id.bt_facebook);
		twitterButton = layout_social_binding.findViewById(R.id.bt_twitter);

		// Each social button is shown only if that network is bound. A page visibility of 2 dims
		// it to 40% alpha, and onClick then shows the private-page hint instead of the install
		// prompt.
		if (mBuddy.isSocialBinding()) {
			boolean bFacebook = mBuddy.isFacebookBinding();
			boolean bTwitter = mBuddy.isTwitterBinding();

			if (!bFacebook) {
				facebookButton.setVisibility(View.GONE);
			} else {
				facebookButton.setBackground(new MyBackgroundDrawable(ThemeInfoInstant.getDefaultDrawable(this, R.drawable.zprofile_bind_facebook_normal)));
				facebookButton.setVisibility(View.VISIBLE);
				facebookButton.setOnClickListener(this);
				if (mBuddy.getFacebookPageVisibility() ==
						2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					facebookButton.setAlpha(0.4F);
				}
			}
			if (!bTwitter) {
				twitterButton.setVisibility(View.GONE);
			} else {
				twitterButton.setBackground(new MyBackgroundDrawable(ThemeInfoInstant.getDefaultDrawable(this, R.drawable.zprofile_bind_twitter_normal)));
				twitterButton.setVisibility(View.VISIBLE);
				twitterButton.setOnClickListener(this);
				if (mBuddy.getTwitterPageVisibility() ==
						2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					twitterButton.setAlpha(0.4F);
				}
			}
			// Only the shown buttons are animated, since both flags are passed through.
			_startSocialBindingAnimation(bFacebook, bTwitter, facebookButton, twitterButton);
		} else {
			facebookButton.setVisibility(View.GONE);
			twitterButton.setVisibility(View.GONE);
		}

		// The remembered link is passed in and the return value stored, so the next bind can
		// compare against it.
		mLastBackgroundHttpLink = CrossingInstant.fillImageBkg(this,
			mLastBackgroundHttpLink,
			buddy.getLocation(), mBackgroundView, true);

		// Background, toolbar, transparent layer and avatar are brought to the front in this
		// order, so the avatar ends up drawn on top of all of them.
		mBackgroundView.bringToFront();
		final Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.bringToFront();


		View viewTrans = findViewById(R.id.layout_trans);

		ThemeInfoInstant.bindTransparentMask(findViewById(R.id.mask_for_layout_trans));
		viewTrans.bringToFront();


		View splitter = findViewById(R.id.iv_splitter);
		ThemeInfoInstant.bindProfileSplitter(splitter, false);
		// Without a theme, the splitter gets the default divider colour after bindProfileSplitter.
		if (!ThemeInfoInstant.hasTheme()) {
			splitter.setBackgroundColor(ContextCompat.getColor(this, R.color.bkg_profile_divider2));
		}


		mAvatar.bringToFront();
	}

	/**
	 * Waits 1800 ms on the shared thread pool so the sleep never blocks the main thread, then
	 * shakes the Facebook button. If Twitter is also bound, its shake starts when the Facebook
	 * animation ends, so the two run one after the other; with only Twitter, it shakes alone.
	 */
	private void _startSocialBindingAnimation(final boolean bFacebook,
	                                          final boolean bTwitter,
	                                          final View facebookButton,
	                                          final View twitterButton) {
		TrackingInstant.THREAD_POOL.execute(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1800L);
					ProfileOthersInstantActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							try {
								if (bFacebook) {
									Animation ani = AnimationUtils.loadAnimation(ProfileOthersInstantActivity.this, R.anim.shake_social_binding);
									if (bTwitter) {
										ani.setAnimationListener(new Animation.AnimationListener() {
											public void onAnimationStart(Animation animation) {

											}

											public void onAnimationEnd(Animation animation) {
												try {
													twitterButton.startAnimation(AnimationUtils.loadAnimation(ProfileOthersInstantActivity.this, R.anim.shake_social_binding));
												} catch (Exception e) {
												}


											}

											public void onAnimationRepeat(Animation animation) {

											}
										});

									}
									facebookButton.startAnimation(ani);
								} else if (bTwitter) {
									twitterButton.startAnimation(AnimationUtils.loadAnimation(ProfileOthersInstantActivity.this, R.anim.shake_social_binding));
								}
							} catch (Exception e) {
							}


						}
					});

				} catch (Exception e) {
				}

			}
		});
	}


	/**
	 * Fills the detail rows from a full profile and stores it in mProfile. It reads the holder tag
	 * and the header views set by the Activity overload, so calling it first would throw a
	 * NullPointerException on the tag.
	 */
	private void _bindView(OthersProfile profile) {

		mProfile = profile;
		ProfileViewHolder holder = (ProfileViewHolder) mScrollView.getTag();

		mBuddy.getIconLink().equals(mProfile.getIconLink());
		// mBuddy is refreshed from the profile before the title and name are set, so both reflect
		// the fetched data.
		mBuddy.refresh(mProfile);
		refreshActionBarTitle();
		if (Buddy.isBanned(mProfile.getUserType())) {
			mRealName.setText(R.string.account_banned);
		} else {
			mRealName.setText(mBuddy.getDisplayName());
		}
		String status;
		if (UtilInstant.isSupportHiNo(profile.getHiNo())) {
			status = ProtocolInstant.generateStatusShownCompact(this, mProfile.getStrCustomStatus());
		} else {
			status = ProtocolInstant.generateStatusShown(this, mProfile.getStrCustomStatus());
		}

		TextView tvStatus = findViewById(R.id.tv_status);
		tvStatus.setText(status);

		// 將上次上網時間毫秒時間轉換為文字提示
		String last_seen = Buddy.getLastSeenString(
				this,
				profile.getLastSeen(),
				System.currentTimeMillis(),
				profile.isInvisible());

		String distance = "";

		MyLocation loc = profile.getLocation();
		MyLocation mine = TrackingInstant.mMyLocation;
		if (loc != null && mine != null && !loc.isEmpty()) {
			distance = LocationMgrInstant.calculateDistanceStr(this, loc.lat, loc.lon,
				mine.lat, mine.lon);
		}
		if (distance.length() == 0) {
			mLocation.setText(last_seen);
		} else {
			mLocation.setText(getString(R.string.dot_split, distance, last_seen));
		}
		mBuddy.fillAvatar(this, mAvatar, ThemeInfoInstant.getAvatarLoadingDrawable(this));

//		Résumé
		holder.tvInterestIn.setText(Buddy.getGenderStr(this, mProfile.getInterestIn()));
		holder.tvGiftsReceived.setText(String.valueOf(profile.getGiftReceivedNumber()));
		// A birthday of -1 falls back to the Buddy's age string when it is non-empty, and
		// otherwise to the profile's age; any other birthday uses the profile's age directly.
		if (profile.getBirthday() == -1) {
			String ageStr = mBuddy.getAgeStr();
			if (ageStr.length() > 0) {
				holder.tvAge.setText(ageStr);
			} else {
				holder.tvAge.setText(profile.getAge());
			}
		} else {
			holder.tvAge.setText(profile.getAge());
		}
		// Each row shows the not_specified string when its value is null or empty.
		_bindField(holder.tvAstro, profile.getAstroString(this));
		_bindField(holder.tvBlood, profile.getBloodString(this));
		_bindField(holder.tvHeight, profile.getHeightString(this));
		_bindField(holder.tvBodyType, profile.getBodyString(this));
		_bindField(holder.tvFashion, profile.getFashion());
		_bindField(holder.tvPersonality, profile.getCharacter());
		_bindField(holder.tvHobby, profile.getHobby());
		_bindField(holder.tvOccupation, profile.getJob());
		_bindField(holder.tvIntroduction, profile.getDescription());
		_bindField(holder.tvResidence, profile.getResidence());
		_bindField(holder.tvEthnicity, profile.getEthnicityString(this));
		_bindField(holder.tvHairColor, profile.getHairColorString(this));
		_bindField(holder.tvEyeColor, profile.getEyeColorString(this));
		_bindField(holder.tvMarital, profile.getMaritalString(this));
		_bindField(holder.tvChildren, profile.getChildrenString(this));
		_bindField(holder.tvSmoking, profile.getSmokingString(this));
		_bindField(holder.tvDrinking, profile.getDrinkingString(this));
		_bindField(holder.tvDiet, profile.getDietString(this));
		_bindField(holder.tvAcademic, profile.getAcademicString(this));
		_bindField(holder.tvSchool, profile.getSchool());
		_bindField(holder.tvAnnal, profile.getAnnualString(this));
		_bindField(holder.tvCompany, profile.getCompany());
		// A non-empty background link is loaded only when it differs from the remembered one, so
		// repeated binds of the same profile do not reload it; an empty link reloads using the
		// profile's location.
		String link = profile.getBackgroundHttpLink();
		if (link.length() > 0) {
			if (!link.equals(mLastBackgroundHttpLink)) {
				mLastBackgroundHttpLink = CrossingInstant.fillImageBkg(this, link, mBuddy.getLocation(), mBackgroundView, true);
			}
		} else {
			mLastBackgroundHttpLink = CrossingInstant.fillImageBkg(this,"",  loc, mBackgroundView, true);
		}


		// load voice show here
		try {
			// The voice badge shows the duration followed by a double quote, e.g. 12 becomes 12",
			// and is shown only for a non-empty voice key.
			mVoiceShowFileName = profile.getVoiceKey();
			if (mVoiceShowFileName.length() > 0) {
				mVoiceShowDuration = profile.getVoiceDuration();
				mVoiceShow.setText(String.valueOf(mVoiceShowDuration)
						+ "\"");
				mVoiceShow.bringToFront();
				mVoiceShow.setOnClickListener(this);
				mVoiceShow.setVisibility(View.VISIBLE);
				Animation ani = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
				mVoiceShow.startAnimation(ani);

				// fade the voice show out while scrolling down
				mScrollView.getViewTreeObserver()
						.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
					public void onScrollChanged() {
						if (mVoiceShow.getVisibility() != View.VISIBLE) return;
						int y = mScrollView.getScrollY();
						// Alpha falls linearly with scroll offset: y of 125 gives 0.5, and from
						// 250 on the badge is fully transparent.
						if (y > 250) {
							mVoiceShow.setAlpha(0f);
						} else {
							mVoiceShow.setAlpha(1f - y / 250f);
						}
					}
				});
			}

			// The group button appears only when at least one group is joined; its counter shows
			// the total count, not only the groups with images.
			List<Group> groupsJoined = profile.getGroupsJoined();
			int groupNumber = groupsJoined.size();
			profile.getShowLatestTS();
			if(groupNumber > 0){
				String imgLink = null;
				// Picks the first group with a non-empty image link and stops there; if none has
				// one, the default group icon is used without a network load.
				for(int i=0; i<groupNumber; i++){
					Group group = groupsJoined.get(i);
					String link1 = group.getImgLink();
					if(link1 != null && link1.length()>0){
						imgLink = link1;
						break;
					}
				}
				if(imgLink != null && imgLink.length() != 0) {
					final ProfileOthersInstantActivity activity = ProfileOthersInstantActivity.this;

					// The group image is loaded from the small group-photo CDN prefix.
					// onLoadStarted shows the button with the placeholder, and onResourceReady
					// fills in the image, name, count and click listener.
					Glide.with(activity)
							.load(Config.ADDRESS_CDN_GROUP_PHOTO_SMALL+imgLink)
							.placeholder(R.drawable.zbind_group)
							.into(new CustomTarget<Drawable>(){
								@Override
								public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
									try {
										View view = findViewById(R.id.bt_group);
										view.setVisibility(View.VISIBLE);
										view.setOnClickListener(activity);
										ImageView iv = view.findViewById(R.id.bt_group_iv);
										iv.setImageDrawable(new MyBackgroundDrawable(resource, Color.LTGRAY, Color.DKGRAY));
										TextView tvName = view.findViewById(R.id.bt_group_tv_name);
										tvName.setText(R.string.sub_tab_group);
										TextView tvNumber = view.findViewById(R.id.bt_group_tv_number);
										tvNumber.setText(String.valueOf(groupNumber));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								@Override
								public void onLoadStarted(@Nullable Drawable placeholder) {
									View view = findViewById(R.id.bt_group);
									view.setVisibility(View.VISIBLE);
									ImageView iv = view.findViewById(R.id.bt_group_iv);
									iv.setImageDrawable(placeholder);
								}

								@Override
								public void onLoadCleared(@Nullable Drawable placeholder) {

								}
							});
				}else {
					final View view = findViewById(R.id.bt_group);
					view.setVisibility(View.VISIBLE);
					view.setOnClickListener(this);
					ImageView iv = view.findViewById(R.id.bt_group_iv);
					iv.setImageResource(R.drawable.zbind_group);

					TextView tvName = view.findViewById(R.id.bt_group_tv_name);
					tvName.setText(R.string.sub_tab_group);
					TextView tvNumber = view.findViewById(R.id.bt_group_tv_number);
					tvNumber.setText(String.valueOf(groupNumber));
				}
			}
			// The flag is bound last, after every other field, inside the same try block, so any
			// earlier exception also skips it.
			_bindCountryFlag(profile.getLocation());

		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	/**
	 * Null and empty strings both map to the not_specified resource, so no row is left blank.
	 */
	private static void _bindField(TextView tv, String str) {

		if (str == null || str.length() <= 0) {
			tv.setText(R.string.not_specified);
		} else {
			tv.setText(str);
		}
	}

	/**
	 * Set in the OthersProfile overload from the profile's voice fields; the duration is the
	 * number shown on the badge.
	 */
	private int mVoiceShowDuration = 0;
	private String mVoiceShowFileName = "";

	private OthersProfile mProfile;

	private TextView mVoiceShow;


	@Override
	public void onClick(View v) {

		int id = v.getId();

		// Every branch returns early when the last update version code is below 607, so no tap has
		// any effect then.
		if (id == R.id.bt_facebook) {
			if (FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE < 607) return;
			// A page visibility of 2 shows the private-page hint; any other value prompts
			// installing the full app.
			if(mBuddy.getFacebookPageVisibility() != 2) {
				Instant.promptInstallSayHi(this);

			} else {
				UtilInstant.makeTextLong(this, R.string.page_permission_private_hint);
			}
		} else if (id == R.id.bt_twitter) {
			if (FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE < 607) return;
			if(mBuddy.getTwitterPageVisibility() != 2) {
				Instant.promptInstallSayHi(this);
			}  else {
				UtilInstant.makeTextLong(this, R.string.page_permission_private_hint);
			}
		} else if (id == R.id.iv_avatar) {
			if (FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE < 607) return;
			Instant.promptInstallSayHi(this);
		} else if(id==R.id.tv_voice_show){
			if (FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE < 607) return;
			Instant.promptInstallSayHi(this);
		} else if (id==android.R.id.button1) {
			if (FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE < 607) return;
			Instant.promptInstallSayHi(this);
		} else if (id == R.id.bt_start_chat) {
			if (FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE < 607) return;
			Instant.promptInstallSayHi(this);
		} else if (id == R.id.bt_video){
			if(FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE < 607) return;
			Instant.promptInstallSayHi(this);
		} else if (id == R.id.bt_group) {
			if(FindMoreTimeInstantReq.LAST_UPDATE_VERSION_CODE < 607) return;
			Instant.promptInstallSayHi(this);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads the avatar through Glide with a circular crop; the link comes from mBuddy, so a
	 * replaced Buddy shows its own icon.
	 */
	private void _refreshAvatar() {
		Glide.with(this)
				.load(mBuddy.getIconHttpLink())
				.circleCrop()
				.into(mAvatar);
	}

	private ViewGroup mPhotoLayout;

	/**
	 * Shows up to 8 of the cached photo links for mBuddy's address, one per child ImageView of
	 * mPhotoLayout in order. With 12 links, children 0 to 7 are shown and the rest ignored. A null
	 * or empty list leaves the strip untouched.
	 */
	private void _refreshPhotoListView() {
		final List<String> list =
		TrackingInstant.getPhotoLinkList(mBuddy.getAddress());

		if (list == null || list.size() == 0) return;

		int length = Math.min(list.size(), 8);

		// We might call this function multiple times,as long as whenever we get
		// some photo addresses, there is a loading photo view visible
		// so we check for the first visible view
		int i;
		for (i = 0; i < length; i++) {
			if (mPhotoLayout.getChildAt(i).getVisibility() == View.VISIBLE)
				break;
		}
		// Each shown child is made visible, given the install prompt as its click action and
		// loaded asynchronously; the layout needs at least as many children as the length used
		// here.
		for (i = 0; i < length; i++) {
			final ImageView iv = (ImageView) mPhotoLayout.getChildAt(i);
			final String link = list.get(i);
			final String url = Config.ADDRESS_CDN_PHOTO_SMALL + link;
			iv.setVisibility(View.VISIBLE);
			iv.setOnClickListener(v -> Instant.promptInstallSayHi(this));
			Glide.with(this)
					.asBitmap()
					.load(url)
					.centerCrop()
					.placeholder(ThemeInfoInstant.getAvatarLoadingDrawable(
							ProfileOthersInstantActivity.this))
					.into(new CustomTarget<Bitmap>() {
						@Override
						public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
							// Loaded bitmaps are wrapped in a RoundDrawable with a 3dp value
							// before being set, while the theme's avatar-loading drawable shows
							// during the load.
							RoundDrawable round =
									new RoundDrawable(
											ProfileOthersInstantActivity.this,
											resource,
											false, -1,
											UtilInstant.getPixelsByDpi(
													ProfileOthersInstantActivity.this, 3));
							iv.setImageDrawable(new MyBackgroundDrawable(round));
						}
						@Override
						public void onLoadStarted(@Nullable Drawable placeholder) {
							iv.setImageDrawable(placeholder);
						}

						@Override
						public void onLoadCleared(@Nullable Drawable placeholder) {

						}
					});
		}
		Animation ani = AnimationUtils.loadAnimation(ProfileOthersInstantActivity.this, android.R.anim.fade_in);
		mPhotoLayout.startAnimation(ani);
	}

	/**
	 * Handles three actions. For a status update about the same address, mBuddy is replaced and
	 * the avatar and photos refresh; for a photo-list action, only the photos refresh. Exceptions
	 * are caught, so a broadcast without an action or extra is only logged.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals("chrl.aem")) {
					intent.getIntExtra("chrl.dt", -1);
				} else if (action.equals("bdy.s.up")) {
					Log.i(TAG, "got buddy status updated");
					final Buddy buddy = intent
							.getParcelableExtra("chrl.dt");
					// Updates for other users are ignored by comparing addresses.
					if (buddy.getAddress().equals(mBuddy.getAddress())) {
						mBuddy = buddy;
						if (mAvatar != null) {
							_refreshAvatar();
						} else {
							Log.i(TAG, "mAvatar is null!!!!!!!!!!!!!!!!!!!!!!!!!!");
						}
						_refreshPhotoListView();
					}
				} else if (action.equals("chrl.ropv")) {
					_refreshPhotoListView();
				}
			} catch (Exception e) {
				Log.e(TAG, "ERROR in onReceive");
				e.printStackTrace();
			}
		}
	};

	/**
	 * Filled by the instance initializer below with the three actions onReceive handles, before
	 * onStart registers it.
	 */
	private final IntentFilter mFilter = new IntentFilter();

	{
		mFilter.addAction("chrl.aem");
		mFilter.addAction("bdy.s.up");
		mFilter.addAction("chrl.ropv");
	}

	// 國家旗幟 BEGIN
	private void _bindCountryFlag(MyLocation location) {
		// Returns early for a null location or a country code that is null, empty or UN, so no
		// flag is requested for those.
		if (location == null) return;
		try {
			String country = location.country;
			if (country == null) return;
			if (country.length() == 0) return;
			if (country.equals("UN")) return;
			// Lowercasing with Locale.ENGLISH keeps the code ASCII whatever the device locale, so
			// the flag path stays the same everywhere.
			final String url = Config.ADDRESS_CDN_PLUGIN + "flag/" + country
					.toLowerCase(Locale.ENGLISH);
			Glide.with(this)
					.asBitmap()
					.load(url)
					.into(new CustomTarget<Bitmap>() {
						@Override
						public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
							BitmapDrawable bd = new BitmapDrawable(
									getResources(),
									resource
							);

							// The flag is scaled to 16dp wide, with its height kept in proportion
							// using integer division: a 24 by 16 bitmap gives 16*16/24 = 10dp.
							int bitmap_w = bd.getBitmap().getWidth();
							int bitmap_h = bd.getBitmap().getHeight();
							bd.setBounds(0, 0,
									UtilInstant.getPixelsByDpi(ProfileOthersInstantActivity.this, 16),
									UtilInstant.getPixelsByDpi(ProfileOthersInstantActivity.this, 16 * bitmap_h / bitmap_w)
							);
							TextView tvLastSeen = findViewById(R.id.tv_last_seen);

							// Above Jelly Bean the relative compound drawable is used, so the flag
							// sits at the start edge in right-to-left layouts too.
							if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
								tvLastSeen.setCompoundDrawablesRelative(bd, null, null, null);
							} else {
								tvLastSeen.setCompoundDrawables(bd, null, null, null);
							}
							tvLastSeen.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadCleared(@Nullable Drawable placeholder) {

						}
					});
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}

	// 國家旗幟 END


	private void _startDeepLink() {
	}

	private void _stopDeepLink() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button uses finishAfterTransition from Lollipop on, so shared-element return
		// transitions can play, and plain finish below that; the exit animation is bound in both
		// cases.
		if (item.getItemId() == android.R.id.home) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
				finish();
			}else {
				finishAfterTransition();
			}
			UtilInstant._bindExitAnimation(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
