package com.velbetro.sayhi;

/**
 * The chat app's CDN addresses and local folders. The CDN fields hold host and path without a
 * scheme until TrackingInstant.onCreate prefixes "https://"; the folders are set there too.
 */
public class Config {

    public static String ADDRESS_CDN_ICON = "cdn.instant.example/icon/";
    public static String ADDRESS_CDN_PHOTO_SMALL = "cdn.instant.example/photo/s/";
    public static String ADDRESS_CDN_PHOTO_LARGE = "cdn.instant.example/photo/l/";
    public static String ADDRESS_CDN_GIFT_SMALL = "cdn.instant.example/gift/s/";
    public static String ADDRESS_CDN_GIFT_LARGE = "cdn.instant.example/gift/l/";
    /**
     * Country flags are at ADDRESS_CDN_PLUGIN + "flag/" + the lower-case country code.
     */
    public static String ADDRESS_CDN_PLUGIN = "cdn.instant.example/plugin/";
    public static String ADDRESS_CDN_PLUGIN_ROID = "cdn.instant.example/plugin/roid/";
    public static String ADDRESS_CDN_GROUP_PHOTO_SMALL = "cdn.instant.example/group/s/";
    public static String ADDRESS_CDN_GROUP_PHOTO_LARGE = "cdn.instant.example/group/l/";
    public static String ADDRESS_CDN_ANIMATION = "cdn.instant.example/anim/";
    public static String ADDRESS_CDN_SHOW_VIDEO = "cdn.instant.example/show/v/";
    public static String ADDRESS_CDN_SHOW_THUMB = "cdn.instant.example/show/t/";

    public static String FILE_DIR;
    public static String PATH_CACHE;
    public static String PATH_RECORDER;
    public static String PATH_PIC;
    public static String PATH_SHOW;
}
