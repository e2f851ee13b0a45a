package com.melrabex.chatroulette.structs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.lordevo.theme.base.R;
import com.velbetro.sayhi.Config;
import com.velbetro.sayhi.TrackingInstant;

import common.customview.LoopTransitionDrawable;

import org.json.JSONObject;

/**
 * A user as the lists show it, parsed from a Buddy object of the server. Two buddies are equal
 * when their addresses (hiNo) are, whatever else differs.
 */
public class Buddy implements Parcelable {

    // user type bits; ut & 3 is the VIP type
    private static final int UT_VIP_MASK = 3;
    private static final int UT_BANNED = 0x10;
    private static final int UT_ACCOUNT_REMOVED = 0x20;
    private static final int UT_VERIFIED = 0x40;
    private static final int UT_INVISIBLE = 0x80;
    private static final int UT_MESSAGE_CENTER = 0x100;

    // fields appended to the score, in its low bits: social binding bits, then the Facebook and
    // Twitter page visibilities, two bits each
    private static final int SB_FACEBOOK = 1;
    private static final int SB_TWITTER = 2;
    private static final int SHIFT_FACEBOOK_VISIBILITY = 2;
    private static final int SHIFT_TWITTER_VISIBILITY = 4;
    private static final int APPENDED_BITS = 8;

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    // points from which the rich and royal badges show
    private static final long POINTS_RICH = 10000L;
    private static final long POINTS_ROYAL = 100000L;

    private final String mAddress;
    private String mName;
    private int mGender;
    private int mAge;
    private long mLastSeen;
    private MyLocation mLocation;
    private String mIconLink = "";
    private int mUserType;
    private int mNearNoti;
    private String mStrCustomStatus = "";
    // read by OthersProfile, which holds its Buddy keys in a Buddy
    long mFever;
    long mPoints;
    long mScoreWithAppendingFields;

    public Buddy(String hiNo, String name, int gender) {
        mAddress = hiNo;
        mName = name == null ? "" : name;
        mGender = gender;
    }

    /**
     * Reads the Buddy keys. "h" is required; every other key may be absent. "ls" is kept as the
     * server sent it. "sb", "fbv" and "twv" are appended to the score "sc".
     */
    public static Buddy createFromJSON(JSONObject jo) throws Exception {
        final Buddy b = new Buddy(jo.getString("h"), jo.optString("n", ""), jo.optInt("g", 0));
        b.mAge = jo.optInt("ag", 0);
        b.mLastSeen = jo.optLong("ls", 0);
        if (jo.has("l")) {
            b.mLocation = MyLocation.createFromJSON(jo.getJSONObject("l"));
        }
        b.mIconLink = jo.optString("ic", "");
        b.mUserType = jo.optInt("ut", 0);
        b.mNearNoti = jo.optInt("nn", 0);
        b.mStrCustomStatus = jo.optString("st", "");
        b.mFever = jo.optLong("fv", 0);
        b.mPoints = jo.optLong("po", 0);
        b.mScoreWithAppendingFields = jo.optLong("sc", 0) << APPENDED_BITS
                | (jo.optInt("sb", 0) & 3)
                | (jo.optInt("fbv", 0) & 3) << SHIFT_FACEBOOK_VISIBILITY
                | (jo.optInt("twv", 0) & 3) << SHIFT_TWITTER_VISIBILITY;
        return b;
    }

    /**
     * Takes every field the full profile carries; the address stays.
     */
    public void refresh(OthersProfile p) {
        final Buddy b = p.mBuddy;
        mName = b.mName;
        mGender = b.mGender;
        mAge = b.mAge;
        mLastSeen = b.mLastSeen;
        mLocation = b.mLocation;
        mIconLink = b.mIconLink;
        mUserType = b.mUserType;
        mNearNoti = p.mNearNoti;
        mStrCustomStatus = b.mStrCustomStatus;
        mFever = b.mFever;
        mPoints = b.mPoints;
        mScoreWithAppendingFields = b.mScoreWithAppendingFields;
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * The name, or the hiNo when the name is empty.
     */
    public String getDisplayName() {
        return mName.length() > 0 ? mName : mAddress;
    }

    /**
     * The alias this user was given (TrackingInstant.ALIAS_MAP) when there is a non-empty one,
     * else the display name.
     */
    public String getAliasOrName(Context context) {
        final String alias = TrackingInstant.ALIAS_MAP.get(mAddress);
        if (alias != null && alias.length() > 0) {
            return alias;
        }
        return getDisplayName();
    }

    public int getGender() {
        return mGender;
    }

    /**
     * "" when the age is unknown (0).
     */
    public String getAgeStr() {
        return mAge > 0 ? String.valueOf(mAge) : "";
    }

    public long getLastSeen() {
        return mLastSeen;
    }

    public void setLastSeen(long lastSeen) {
        mLastSeen = lastSeen;
    }

    public MyLocation getLocation() {
        return mLocation;
    }

    public void setLocation(MyLocation location) {
        mLocation = location;
    }

    public String getIconLink() {
        return mIconLink;
    }

    public void setIconLink(String iconLink) {
        mIconLink = iconLink == null ? "" : iconLink;
    }

    /**
     * null when the user has no icon.
     */
    public String getIconHttpLink() {
        if (mIconLink.length() == 0) {
            return null;
        }
        return Config.ADDRESS_CDN_ICON + mIconLink;
    }

    /**
     * Loads the icon circle-cropped; the drawable shows while loading and when there is no icon
     * or it fails.
     */
    public void fillAvatar(Activity activity, ImageView iv, Drawable drawable) {
        Glide.with(activity)
                .load(getIconHttpLink())
                .circleCrop()
                .placeholder(drawable)
                .error(drawable)
                .into(iv);
    }

    public int getUserType() {
        return mUserType;
    }

    public void setUserType(int userType) {
        mUserType = userType;
    }

    /**
     * 0 none, 1 VIP, 2 super VIP.
     */
    public static int getVIPType(int userType) {
        return userType & UT_VIP_MASK;
    }

    public int getUserTypeVIP() {
        return getVIPType(mUserType);
    }

    public boolean isVIP() {
        return getUserTypeVIP() > 0;
    }

    public static boolean isBanned(int userType) {
        return (userType & UT_BANNED) != 0;
    }

    public boolean isBanned() {
        return isBanned(mUserType);
    }

    public boolean isAccountRemoved() {
        return (mUserType & UT_ACCOUNT_REMOVED) != 0;
    }

    public boolean isVerified() {
        return (mUserType & UT_VERIFIED) != 0;
    }

    /**
     * An invisible user's last-seen time is not shown.
     */
    public boolean isInvisible() {
        return (mUserType & UT_INVISIBLE) != 0;
    }

    public boolean isMessageCenter() {
        return (mUserType & UT_MESSAGE_CENTER) != 0;
    }

    /**
     * The mark on the VIP badge: "VIP" for type 1, "SVIP" for any other VIP type (the rows give
     * those the super drawable too), followed by nearNoti when it is above 0, e.g. "VIP3".
     * "" when not VIP.
     */
    public static String getVIPLevel(int userType, int nearNoti) {
        final int type = getVIPType(userType);
        if (type == 0) {
            return "";
        }
        final String mark = type == 1 ? "VIP" : "SVIP";
        return nearNoti > 0 ? mark + nearNoti : mark;
    }

    public static LoopTransitionDrawable getSuperVIPDrawableLong(Context context) {
        return new LoopTransitionDrawable(new Drawable[]{
                ContextCompat.getDrawable(context, R.drawable.vip_diamond_super_long_a),
                ContextCompat.getDrawable(context, R.drawable.vip_diamond_super_long_b)
        });
    }

    public String getStrCustomStatus() {
        return mStrCustomStatus;
    }

    public int getNearNoti() {
        return mNearNoti;
    }

    public void setNearNoti(int nearNoti) {
        mNearNoti = nearNoti;
    }

    public void setFever(long fever) {
        mFever = fever;
    }

    public void setPoints(long points) {
        mPoints = points;
    }

    public void setScoreWithAppendingFields(long score) {
        mScoreWithAppendingFields = score;
    }

    public boolean isSocialBinding() {
        return (mScoreWithAppendingFields & (SB_FACEBOOK | SB_TWITTER)) != 0;
    }

    public boolean isFacebookBinding() {
        return (mScoreWithAppendingFields & SB_FACEBOOK) != 0;
    }

    public boolean isTwitterBinding() {
        return (mScoreWithAppendingFields & SB_TWITTER) != 0;
    }

    /**
     * 0 public, 1 friends, 2 private.
     */
    public int getFacebookPageVisibility() {
        return (int) (mScoreWithAppendingFields >> SHIFT_FACEBOOK_VISIBILITY) & 3;
    }

    public int getTwitterPageVisibility() {
        return (int) (mScoreWithAppendingFields >> SHIFT_TWITTER_VISIBILITY) & 3;
    }

    /**
     * The badge by the user: fever while it lasts (fever is a server time), else royal or rich by
     * points, else null.
     */
    public Drawable getFeverRichRoyalPhoneDrawable(Context context, long serverTS) {
        final int res;
        if (mFever > serverTS) {
            res = R.drawable.badge_fever;
        } else if (mPoints >= POINTS_ROYAL) {
            res = R.drawable.badge_royal;
        } else if (mPoints >= POINTS_RICH) {
            res = R.drawable.badge_rich;
        } else {
            return null;
        }
        return ContextCompat.getDrawable(context, res);
    }

    public Drawable getDrawableForAll(Activity activity) {
        return getFeverRichRoyalPhoneDrawable(activity, TrackingInstant.getServerTS());
    }

    public CharSequence getLastSeenString(Context context, long now) {
        return getLastSeenString(context, mLastSeen, now, isInvisible());
    }

    /**
     * Invisible users and unknown times (0 or below) read "recently". Otherwise the time since
     * lastSeen, rounded down: under a minute (a time ahead of now included) "just now", then
     * minutes, hours, days, and from 30 days on "a long time ago".
     */
    public static String getLastSeenString(Context context, long lastSeen, long now, boolean invisible) {
        if (invisible || lastSeen <= 0) {
            return context.getString(R.string.last_seen_recently);
        }
        final long diff = now - lastSeen;
        if (diff < MINUTE) {
            return context.getString(R.string.buddy_last_seen_just_now);
        }
        if (diff < HOUR) {
            return context.getString(R.string.buddy_last_seen_minutes, (int) (diff / MINUTE));
        }
        if (diff < DAY) {
            return context.getString(R.string.buddy_last_seen_hours, (int) (diff / HOUR));
        }
        if (diff < 30 * DAY) {
            return context.getString(R.string.buddy_last_seen_days, (int) (diff / DAY));
        }
        return context.getString(R.string.buddy_last_seen_long_ago);
    }

    /**
     * The genders someone is interested in: 0 men, 1 women, 2 both; "" for any other value.
     */
    public static String getGenderStr(Context context, int gender) {
        switch (gender) {
            case 0:
                return context.getString(R.string.buddy_interest_men);
            case 1:
                return context.getString(R.string.buddy_interest_women);
            case 2:
                return context.getString(R.string.buddy_interest_both);
            default:
                return "";
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Buddy && mAddress.equals(((Buddy) o).mAddress);
    }

    @Override
    public int hashCode() {
        return mAddress.hashCode();
    }

    protected Buddy(Parcel in) {
        mAddress = in.readString();
        mName = in.readString();
        mGender = in.readInt();
        mAge = in.readInt();
        mLastSeen = in.readLong();
        mLocation = in.readParcelable(MyLocation.class.getClassLoader());
        mIconLink = in.readString();
        mUserType = in.readInt();
        mNearNoti = in.readInt();
        mStrCustomStatus = in.readString();
        mFever = in.readLong();
        mPoints = in.readLong();
        mScoreWithAppendingFields = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAddress);
        dest.writeString(mName);
        dest.writeInt(mGender);
        dest.writeInt(mAge);
        dest.writeLong(mLastSeen);
        dest.writeParcelable(mLocation, flags);
        dest.writeString(mIconLink);
        dest.writeInt(mUserType);
        dest.writeInt(mNearNoti);
        dest.writeString(mStrCustomStatus);
        dest.writeLong(mFever);
        dest.writeLong(mPoints);
        dest.writeLong(mScoreWithAppendingFields);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Buddy> CREATOR = new Parcelable.Creator<Buddy>() {
        public Buddy createFromParcel(Parcel in) {
            return new Buddy(in);
        }

        public Buddy[] newArray(int size) {
            return new Buddy[size];
        }
    };
}
