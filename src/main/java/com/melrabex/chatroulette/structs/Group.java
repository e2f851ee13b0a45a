package com.melrabex.chatroulette.structs;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.Config;

import org.json.JSONObject;

/**
 * A chat group, parsed from a Group object of the server. The nearby list groups them in sections
 * by getLocationId(), titled with getAddr().
 */
public class Group implements Parcelable {

    private final String mGroupId;
    private String mName = "";
    private String mDescription = "";
    private MyLocation mLocation;
    private int mGroupMemberCount;
    private int mPeopleLimit;
    private int mOwnerGender;
    private String mImgLink = "";

    private Group(String groupId) {
        mGroupId = groupId;
    }

    /**
     * "gid" is required; every other key may be absent.
     */
    public static Group createFromJSON(JSONObject jo) throws Exception {
        final Group g = new Group(jo.getString("gid"));
        g._update(jo);
        return g;
    }

    /**
     * Updates ori with the keys present in the reply's "d" and returns ori.
     */
    public static Group refreshGroup(Group ori, JSONObject reply) throws Exception {
        ori._update(reply.getJSONObject("d"));
        return ori;
    }

    private void _update(JSONObject jo) throws Exception {
        if (jo.has("n")) mName = jo.getString("n");
        if (jo.has("ds")) mDescription = jo.getString("ds");
        if (jo.has("l")) mLocation = MyLocation.createFromJSON(jo.getJSONObject("l"));
        if (jo.has("mc")) mGroupMemberCount = jo.getInt("mc");
        if (jo.has("pl")) mPeopleLimit = jo.getInt("pl");
        if (jo.has("og")) mOwnerGender = jo.getInt("og");
        if (jo.has("img")) mImgLink = jo.getString("img");
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Section title: the admin area of the group's place, its country code when it has none;
     * "" for a group without a place.
     */
    public String getAddr() {
        if (mLocation == null) {
            return "";
        }
        return mLocation.adminArea.length() > 0 ? mLocation.adminArea : mLocation.country;
    }

    /**
     * Section key: country_admin of the group's place; "" for a group without a place, so those
     * share a section.
     */
    public String getLocationId() {
        return mLocation == null ? "" : mLocation.getChatroomLocation();
    }

    public MyLocation getLocation() {
        return mLocation;
    }

    public int getGroupMemberCount() {
        return mGroupMemberCount;
    }

    public int getPeopleLimit() {
        return mPeopleLimit;
    }

    /**
     * 0 male, 1 female.
     */
    public int getOwnerGender() {
        return mOwnerGender;
    }

    /**
     * The picture's file name on the CDN, "" when there is none.
     */
    public String getImgLink() {
        return mImgLink;
    }

    /**
     * size 1 loads the small picture, any other size the large one. The drawable shows while
     * loading, on failure, and alone when the group has no picture (a load still pending for a
     * recycled view is cancelled first).
     */
    public void fillAvatar(Activity activity, ImageView iv, int size, Drawable drawable) {
        if (mImgLink.length() == 0) {
            Glide.with(activity).clear(iv);
            iv.setImageDrawable(drawable);
            return;
        }
        final String base = size == 1 ? Config.ADDRESS_CDN_GROUP_PHOTO_SMALL : Config.ADDRESS_CDN_GROUP_PHOTO_LARGE;
        Glide.with(activity)
                .load(base + mImgLink)
                .placeholder(drawable)
                .error(drawable)
                .into(iv);
    }

    protected Group(Parcel in) {
        mGroupId = in.readString();
        mName = in.readString();
        mDescription = in.readString();
        mLocation = in.readParcelable(MyLocation.class.getClassLoader());
        mGroupMemberCount = in.readInt();
        mPeopleLimit = in.readInt();
        mOwnerGender = in.readInt();
        mImgLink = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mGroupId);
        dest.writeString(mName);
        dest.writeString(mDescription);
        dest.writeParcelable(mLocation, flags);
        dest.writeInt(mGroupMemberCount);
        dest.writeInt(mPeopleLimit);
        dest.writeInt(mOwnerGender);
        dest.writeString(mImgLink);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
