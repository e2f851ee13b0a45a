/*
 * Application class holding process-wide static state: a thread pool, a bitmap memory cache sized
 * to an eighth of the heap limit, the location, a server time offset, and maps of photo links,
 * aliases and gifts. The static block builds the cache when the class loads. onCreate runs once
 * per process before any activity starts. It prefixes each CDN address in Config with the https
 * scheme and sets up the cache, recording, picture and show directories under one fixed folder.
 * Other code reads and writes these statics directly.
 */
package com.velbetro.sayhi;

import android.graphics.Bitmap;

import androidx.collection.LruCache;
import androidx.multidex.MultiDexApplication;

import com.melrabex.chatroulette.structs.Gift;
import com.melrabex.chatroulette.structs.GiftReceived;
import com.melrabex.chatroulette.structs.MyLocation;
import com.google.android.instantapps.InstantApps;

import common.utils.Log;
import common.utils.UtilInstant;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TrackingInstant extends MultiDexApplication {

    private static final String TAG = "TrackingIns";

    /**
     * A cached pool reuses idle threads and creates new ones on demand with no upper bound.
     */
    public static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();

    public static final HashSet<String> mFetchingIconSet = new HashSet<String>();

    /**
     * Built in the static block below, so it exists before onCreate runs.
     */
    public static final LruCache<String, Bitmap> mMemoryCache;
    /**
     * Milliseconds subtracted from the local clock in getServerTS; it stays 0 until other code
     * sets it.
     */
    public static long sTSOffset = 0;
    public static long sLastLatestServerTS = 0;
    public static MyLocation mMyLocation = null;
    public static final HashMap<String, List<String>> mPhotoList = new HashMap<>();
    public static final HashSet<String> IMAGE_LINK_SET = new HashSet<String>();
    public static final HashMap<String, String> ALIAS_MAP = new HashMap<>();
    static {
        // Sizes are in kilobytes. With a 256 MB heap limit, maxMemory is 262144 KB and the cache
        // holds 32768 KB.
        final long maxMemory = Runtime.getRuntime().maxMemory() / 1024;
        final int cacheSize = (int) (maxMemory / 8);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            // Eviction has no side effect here; removed bitmaps are simply dropped from the map.
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            }

            // A 1080 by 1920 ARGB_8888 bitmap has 4320 row bytes, so 4320 × 1920 = 8294400 bytes
            // counts as 8100. A bitmap under 1024 bytes counts as 0.
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return (bitmap.getRowBytes() * bitmap.getHeight()) >> 10;
            }
        };
    }

    /**
     * Returns an empty string rather than null when no location or country is known.
     */
    public static String getMyCountry() {
        if (mMyLocation == null)
            return "";
        return mMyLocation.country != null ? mMyLocation.country : "";
    }

    /**
     * With sTSOffset 5000 and a local time of 1000000, this returns 995000. A negative offset puts
     * the result ahead of the local clock.
     */
    public static long getServerTS() {
        return System.currentTimeMillis() - sTSOffset;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        boolean isInstantApp = InstantApps.isInstantApp(this);
        final String prefix = "https://";

        // Each address is prefixed in place, so this may run only once per process, as
        // Application.onCreate does.
        Config.ADDRESS_CDN_ICON = prefix + Config.ADDRESS_CDN_ICON;
        Config.ADDRESS_CDN_PHOTO_SMALL = prefix + Config.ADDRESS_CDN_PHOTO_SMALL;
        Config.ADDRESS_CDN_GIFT_SMALL = prefix + Config.ADDRESS_CDN_GIFT_SMALL;
        Config.ADDRESS_CDN_GIFT_LARGE = prefix + Config.ADDRESS_CDN_GIFT_LARGE;
        Config.ADDRESS_CDN_PLUGIN = prefix + Config.ADDRESS_CDN_PLUGIN;
        Config.ADDRESS_CDN_PHOTO_LARGE = prefix + Config.ADDRESS_CDN_PHOTO_LARGE;
        Config.ADDRESS_CDN_GROUP_PHOTO_LARGE = prefix + Config.ADDRESS_CDN_GROUP_PHOTO_LARGE;
        Config.ADDRESS_CDN_GROUP_PHOTO_SMALL = prefix + Config.ADDRESS_CDN_GROUP_PHOTO_SMALL;
        Config.ADDRESS_CDN_ANIMATION = prefix + Config.ADDRESS_CDN_ANIMATION;
        Config.ADDRESS_CDN_PLUGIN_ROID = prefix + Config.ADDRESS_CDN_PLUGIN_ROID;
        Config.ADDRESS_CDN_SHOW_VIDEO = prefix + Config.ADDRESS_CDN_SHOW_VIDEO;
        Config.ADDRESS_CDN_SHOW_THUMB = prefix + Config.ADDRESS_CDN_SHOW_THUMB;

        File d;
        // Instant apps use internal storage. Installed apps prefer app-specific external storage
        // and fall back to internal storage when that returns null.
        if (isInstantApp) {
            d = getFilesDir();
        } else {
            d = getExternalFilesDir(null);
            if (d == null) {
                d = getFilesDir();
            }
        }

        // Every path ends with a slash, so file names can be appended directly.
        Config.FILE_DIR = d.getAbsolutePath() + "/SayHi/";
        Config.PATH_CACHE = Config.FILE_DIR + "cache/";
        Config.PATH_RECORDER = Config.FILE_DIR + "rec/";
        Config.PATH_PIC = Config.FILE_DIR + "pic/";
        Config.PATH_SHOW = Config.FILE_DIR + "show/";

        // FILE_DIR is created first, as the parent of the other four.
        UtilInstant._createDirIfNecessary(Config.FILE_DIR);
        UtilInstant._createDirIfNecessary(Config.PATH_CACHE);
        UtilInstant._createDirIfNecessary(Config.PATH_RECORDER);
        UtilInstant._createDirIfNecessary(Config.PATH_PIC);
        UtilInstant._createDirIfNecessary(Config.PATH_SHOW);
    }

    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Keeps the first bitmap stored under a key. A later put for a cached key, or a null
        // bitmap, is ignored.
        if (getBitmapFromMemCache(key) == null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public static Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    public static void removeBitmapFromMemCache(String key) {
        mMemoryCache.remove(key);
    }

    /**
     * Returns null when no list is stored for uid; any exception is logged and also yields null.
     */
    public static List<String> getPhotoLinkList(String uid) {
        try {
            if (mPhotoList.containsKey(uid))
                return mPhotoList.get(uid);
        } catch (Exception e) {
            Log.e(TAG, "ERROR in getPhotoLinkList", e);
        }
        return null;
    }

    /**
     * Stays null until other code assigns a list.
     */
    public static List<GiftReceived> mGiftsReceivedList = null;
    public static final HashMap<String, List<Gift>> mGiftMap = new HashMap<String, List<Gift>>();

}
