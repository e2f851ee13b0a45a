/*
 * Parses another user's full profile from a server reply, holds it, and carries it between screens
 * through a Parcel. createFromJSON builds a Buddy from the same "d" object and wraps it. It then
 * reads the résumé indexes, texts, voice show and joined groups, using a default for each absent
 * key, and stores the photo links in the shared TrackingInstant.mPhotoList under the profile's
 * hiNo. Identity getters pass through to the Buddy, and the résumé getters turn indexes into
 * localized text through _choice. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.melrabex.chatroulette.structs;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lordevo.theme.base.R;
import com.velbetro.sayhi.Config;
import com.velbetro.sayhi.TrackingInstant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Another user's full profile: the Buddy keys plus the résumé, background, voice show and groups.
 * The résumé choices are indexes into the resume_* string arrays, 0 = not specified.
 */
public class OthersProfile implements Parcelable {

    /** The Buddy keys of the profile (Buddy.refresh takes them over). */
    final Buddy mBuddy;
    /**
     * An int copied from the Buddy at construction and public, so assigning it later changes only
     * this profile, not the Buddy's own value.
     */
    public int mNearNoti;

    private int mInterestIn;
    /**
     * -1 when the reply has no "bd"; getAge tests for that value.
     */
    private long mBirthday;
    private int mGiftReceivedNumber;
    private int mAstro;
    private int mBlood;
    private int mHeight;
    private int mBody;
    private int mEthnicity;
    private int mHairColor;
    private int mEyeColor;
    private int mMarital;
    private int mChildren;
    private int mSmoking;
    private int mDrinking;
    private int mDiet;
    private int mAcademic;
    private int mAnnual;
    private String mFashion;
    private String mCharacter;
    private String mHobby;
    private String mJob;
    private String mDescription;
    private String mResidence;
    private String mSchool;
    private String mCompany;
    private String mBackground;
    private String mVoiceKey;
    private int mVoiceDuration;
    /**
     * Final, so both createFromJSON and the Parcel constructor fill it in place; getGroupsJoined
     * hands out this same list, so a caller's changes alter the profile.
     */
    private final ArrayList<Group> mGroupsJoined = new ArrayList<>();
    private long mShowLatestTS;

    /**
     * Used only by createFromJSON; the Parcel path has its own constructor that reads mBuddy
     * instead.
     */
    private OthersProfile(Buddy buddy) {
        mBuddy = buddy;
        mNearNoti = buddy.getNearNoti();
    }

    /**
     * Reads the profile under "d" of the whole reply. Its photo links go to
     * TrackingInstant.mPhotoList under the hiNo (replacing the ones held before), where the
     * profile's photo row reads them.
     */
    public static OthersProfile createFromJSON(JSONObject reply) throws Exception {
        final JSONObject d = reply.getJSONObject("d");
        // The Buddy keys and the profile keys live in the same "d" object, so one JSON object
        // feeds both; any exception from Buddy.createFromJSON aborts the whole parse.
        final OthersProfile p = new OthersProfile(Buddy.createFromJSON(d));
        p.mInterestIn = d.optInt("ii", 0);
        // A missing birthday becomes -1 rather than 0, since 0 ms is itself a valid instant.
        p.mBirthday = d.optLong("bd", -1);
        p.mGiftReceivedNumber = d.optInt("gf", 0);
        p.mAstro = d.optInt("as", 0);
        p.mBlood = d.optInt("bl", 0);
        p.mHeight = d.optInt("ht", 0);
        p.mBody = d.optInt("bt", 0);
        p.mEthnicity = d.optInt("et", 0);
        p.mHairColor = d.optInt("hc", 0);
        p.mEyeColor = d.optInt("ec", 0);
        p.mMarital = d.optInt("ma", 0);
        p.mChildren = d.optInt("cd", 0);
        p.mSmoking = d.optInt("sm", 0);
        p.mDrinking = d.optInt("dr", 0);
        p.mDiet = d.optInt("di", 0);
        p.mAcademic = d.optInt("ac", 0);
        p.mAnnual = d.optInt("an", 0);
        p.mFashion = d.optString("fa", "");
        p.mCharacter = d.optString("ch", "");
        p.mHobby = d.optString("hb", "");
        p.mJob = d.optString("jb", "");
        p.mDescription = d.optString("ds", "");
        p.mResidence = d.optString("rs", "");
        p.mSchool = d.optString("sh", "");
        p.mCompany = d.optString("co", "");
        p.mBackground = d.optString("bg", "");
        p.mVoiceKey = d.optString("vk", "");
        p.mVoiceDuration = d.optInt("vd", 0);
        p.mShowLatestTS = d.optLong("sl", 0);

        // optJSONArray gives null when "gj" is absent or not an array, leaving the list empty; a
        // group without "gid" throws and fails the whole profile.
        final JSONArray groups = d.optJSONArray("gj");
        if (groups != null) {
            for (int i = 0; i < groups.length(); i++) {
                p.mGroupsJoined.add(Group.createFromJSON(groups.getJSONObject(i)));
            }
        }

        // The list is built even when "ph" is absent, so an empty list is stored for this hiNo.
        final List<String> photos = new ArrayList<>();
        final JSONArray ph = d.optJSONArray("ph");
        if (ph != null) {
            for (int i = 0; i < ph.length(); i++) {
                photos.add(ph.getString(i));
            }
        }
        // Reached only after every key parsed, so a reply that throws earlier leaves mPhotoList
        // untouched.
        TrackingInstant.mPhotoList.put(p.getHiNo(), photos);
        return p;
    }

    public String getHiNo() {
        return mBuddy.getAddress();
    }

    /**
     * context is not read; the name comes straight from the Buddy.
     */
    public String getDisplayName(Context context) {
        return mBuddy.getDisplayName();
    }

    public int getGender() {
        return mBuddy.getGender();
    }

    public String getIconLink() {
        return mBuddy.getIconLink();
    }

    public int getUserType() {
        return mBuddy.getUserType();
    }

    public long getLastSeen() {
        return mBuddy.getLastSeen();
    }

    public boolean isInvisible() {
        return mBuddy.isInvisible();
    }

    /**
     * Reads the Buddy's fields directly rather than through getters.
     */
    public long getFever() {
        return mBuddy.mFever;
    }

    public long getScoreWithAppendingFields() {
        return mBuddy.mScoreWithAppendingFields;
    }

    public long getPointsLeft() {
        return mBuddy.mPoints;
    }

    public MyLocation getLocation() {
        return mBuddy.getLocation();
    }

    public String getStrCustomStatus() {
        return mBuddy.getStrCustomStatus();
    }

    /**
     * 0 men, 1 women, 2 both (Buddy.getGenderStr gives the text).
     */
    public int getInterestIn() {
        return mInterestIn;
    }

    /**
     * Whole years from the birthday to today when there is one, else the age the server gave;
     * "" when neither is known.
     */
    public String getAge() {
        // Without a birthday the server's own age string is used instead.
        if (mBirthday != -1) {
            final Calendar birth = Calendar.getInstance();
            birth.setTimeInMillis(mBirthday);
            final Calendar today = Calendar.getInstance();
            // Year difference first, then one less if this year's birthday has not come yet: born
            // 15 June 2000, on 10 June 2024 the months match and 10 < 15, so 24 becomes 23; on 20
            // June it stays 24.
            int years = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                    || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
                years--;
            }
            // A birthday in the future gives a negative count, shown as "".
            return years >= 0 ? String.valueOf(years) : "";
        }
        // Buddy's age as the server sent it, used only when no birthday is known.
        return mBuddy.getAgeStr();
    }

    /**
     * Birthday in ms, -1 when none.
     */
    public long getBirthday() {
        return mBirthday;
    }

    public int getGiftReceivedNumber() {
        return mGiftReceivedNumber;
    }

    /**
     * "" for index 0 (not specified) and for an index the array does not hold.
     */
    private static String _choice(Context context, int arrayRes, int index) {
        final String[] values = context.getResources().getStringArray(arrayRes);
        // Index 0 means not specified; negative indexes and ones past the end are treated the
        // same, so an array of 5 entries gives "" for index 5.
        if (index <= 0 || index >= values.length) {
            return "";
        }
        return values[index];
    }

    public String getAstroString(Context context) {
        return _choice(context, R.array.resume_astro, mAstro);
    }

    public String getBloodString(Context context) {
        return _choice(context, R.array.resume_blood, mBlood);
    }

    /**
     * "N cm", or "" without a height.
     */
    public String getHeightString(Context context) {
        // Heights of 0 or less mean unknown; the number fills the profile_height_cm format string.
        return mHeight > 0 ? context.getString(R.string.profile_height_cm, mHeight) : "";
    }

    public String getBodyString(Context context) {
        return _choice(context, R.array.resume_body, mBody);
    }

    public String getEthnicityString(Context context) {
        return _choice(context, R.array.resume_ethnicity, mEthnicity);
    }

    public String getHairColorString(Context context) {
        return _choice(context, R.array.resume_hair, mHairColor);
    }

    public String getEyeColorString(Context context) {
        return _choice(context, R.array.resume_eye, mEyeColor);
    }

    public String getMaritalString(Context context) {
        return _choice(context, R.array.resume_marital, mMarital);
    }

    public String getChildrenString(Context context) {
        return _choice(context, R.array.resume_children, mChildren);
    }

    public String getSmokingString(Context context) {
        return _choice(context, R.array.resume_smoking, mSmoking);
    }

    public String getDrinkingString(Context context) {
        return _choice(context, R.array.resume_drinking, mDrinking);
    }

    public String getDietString(Context context) {
        return _choice(context, R.array.resume_diet, mDiet);
    }

    public String getAcademicString(Context context) {
        return _choice(context, R.array.resume_academic, mAcademic);
    }

    public String getAnnualString(Context context) {
        return _choice(context, R.array.resume_annual, mAnnual);
    }

    public String getFashion() {
        return mFashion;
    }

    public String getCharacter() {
        return mCharacter;
    }

    public String getHobby() {
        return mHobby;
    }

    public String getJob() {
        return mJob;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getResidence() {
        return mResidence;
    }

    public String getSchool() {
        return mSchool;
    }

    public String getCompany() {
        return mCompany;
    }

    /**
     * The large background picture on the CDN, "" when there is none.
     */
    public String getBackgroundHttpLink() {
        // mBackground holds a file name that is appended to the large-photo CDN prefix; an empty
        // name yields "" rather than the bare prefix.
        return mBackground.length() > 0 ? Config.ADDRESS_CDN_PHOTO_LARGE + mBackground : "";
    }

    /**
     * "" when there is no voice show.
     */
    public String getVoiceKey() {
        return mVoiceKey;
    }

    /**
     * Seconds.
     */
    public int getVoiceDuration() {
        return mVoiceDuration;
    }

    public List<Group> getGroupsJoined() {
        return mGroupsJoined;
    }

    public long getShowLatestTS() {
        return mShowLatestTS;
    }

    /**
     * Reads in writeToParcel's order; a field added to one method must be added at the same place
     * in the other, or every later value shifts.
     */
    protected OthersProfile(Parcel in) {
        // Buddy is itself Parcelable and is restored with its own class loader.
        mBuddy = in.readParcelable(Buddy.class.getClassLoader());
        mNearNoti = in.readInt();
        mInterestIn = in.readInt();
        mBirthday = in.readLong();
        mGiftReceivedNumber = in.readInt();
        mAstro = in.readInt();
        mBlood = in.readInt();
        mHeight = in.readInt();
        mBody = in.readInt();
        mEthnicity = in.readInt();
        mHairColor = in.readInt();
        mEyeColor = in.readInt();
        mMarital = in.readInt();
        mChildren = in.readInt();
        mSmoking = in.readInt();
        mDrinking = in.readInt();
        mDiet = in.readInt();
        mAcademic = in.readInt();
        mAnnual = in.readInt();
        mFashion = in.readString();
        mCharacter = in.readString();
        mHobby = in.readString();
        mJob = in.readString();
        mDescription = in.readString();
        mResidence = in.readString();
        mSchool = in.readString();
        mCompany = in.readString();
        mBackground = in.readString();
        mVoiceKey = in.readString();
        mVoiceDuration = in.readInt();
        // readTypedList fills the existing empty list, as the final field cannot be reassigned.
        in.readTypedList(mGroupsJoined, Group.CREATOR);
        mShowLatestTS = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mBuddy, flags);
        dest.writeInt(mNearNoti);
        dest.writeInt(mInterestIn);
        dest.writeLong(mBirthday);
        dest.writeInt(mGiftReceivedNumber);
        dest.writeInt(mAstro);
        dest.writeInt(mBlood);
        dest.writeInt(mHeight);
        dest.writeInt(mBody);
        dest.writeInt(mEthnicity);
        dest.writeInt(mHairColor);
        dest.writeInt(mEyeColor);
        dest.writeInt(mMarital);
        dest.writeInt(mChildren);
        dest.writeInt(mSmoking);
        dest.writeInt(mDrinking);
        dest.writeInt(mDiet);
        dest.writeInt(mAcademic);
        dest.writeInt(mAnnual);
        dest.writeString(mFashion);
        dest.writeString(mCharacter);
        dest.writeString(mHobby);
        dest.writeString(mJob);
        dest.writeString(mDescription);
        dest.writeString(mResidence);
        dest.writeString(mSchool);
        dest.writeString(mCompany);
        dest.writeString(mBackground);
        dest.writeString(mVoiceKey);
        dest.writeInt(mVoiceDuration);
        // Writes the count and then each Group through Group.writeToParcel, which the constructor
        // reads back with Group.CREATOR.
        dest.writeTypedList(mGroupsJoined);
        dest.writeLong(mShowLatestTS);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild profiles from a Parcel.
     */
    public static final Parcelable.Creator<OthersProfile> CREATOR = new Parcelable.Creator<OthersProfile>() {
        public OthersProfile createFromParcel(Parcel in) {
            return new OthersProfile(in);
        }

        public OthersProfile[] newArray(int size) {
            return new OthersProfile[size];
        }
    };
}
